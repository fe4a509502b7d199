package quavador.com.deviceassist.bean;

/**
 * Device cloud reply: errId 0 on success.
 */
public class DcaResponse {
    private int errId;
    private Result result;

    public int getErrId() {
        return errId;
    }

    public Result getResult() {
        return result;
    }
}
