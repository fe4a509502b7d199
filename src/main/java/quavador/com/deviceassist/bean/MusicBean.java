/*
 * Serializable record of one music entry with a title, subtitle, image URL and link URL, exposed
 * through getters only.
 */
package quavador.com.deviceassist.bean;

import java.io.Serializable;

public class MusicBean implements Serializable {
    private String title;
    private String subTitle;
    private String imageUrl;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
