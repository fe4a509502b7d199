package quavador.com.deviceassist.bean;

import java.util.List;

/**
 * playControl update: one page of the music list and the current track.
 */
public class MusicResultBean {
    private List<MusicBean> total;
    private int page;
    private MusicBean current;

    public List<MusicBean> getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public MusicBean getCurrent() {
        return current;
    }
}
