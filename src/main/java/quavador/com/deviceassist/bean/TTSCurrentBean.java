package quavador.com.deviceassist.bean;

import java.io.Serializable;

/**
 * The active voice, matched against TTSResultBean's total by voiceId.
 */
public class TTSCurrentBean implements Serializable {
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
