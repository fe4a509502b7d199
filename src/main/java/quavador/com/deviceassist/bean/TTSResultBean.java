/*
 * Holds the full list of voices, read by Gson from the "total" key, together with the current
 * voice. These have the shapes that TTSAdapter.setData and setCurrentTTS accept.
 */
package quavador.com.deviceassist.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TTSResultBean implements Serializable {
    @SerializedName("total")
    private List<TTSBean> total;
    private TTSCurrentBean current;

    public List<TTSBean> getTotal() {
        return total;
    }

    public void setTotal(List<TTSBean> total) {
        this.total = total;
    }

    public TTSCurrentBean getCurrent() {
        return current;
    }

    public void setCurrent(TTSCurrentBean current) {
        this.current = current;
    }
}
