/*
 * One voice entry. setCurrentTTS matches on voiceId to find the selected row, and TTSAdapter shows
 * the label as the row text.
 */
package quavador.com.deviceassist.bean;

import java.io.Serializable;

public class TTSBean implements Serializable {
    private String voiceId;
    private String label;

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
