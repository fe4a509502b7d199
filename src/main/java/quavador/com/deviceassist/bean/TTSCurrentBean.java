package quavador.com.deviceassist.bean;

/**
 * The active voice, matched against TTSResultBean's total by voiceId.
 */
public class TTSCurrentBean extends TTSBean {
}
