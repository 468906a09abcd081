package config;

/**
 * An anti-addiction verification the service asked for: the page to open is that of verifyId.
 */
public class LoginConfig {
    public final String sequenceId;
    public final String appId;
    public final String verifyId;
    public String payload;
    public boolean flag;

    public LoginConfig(String sequenceId, String appId, String verifyId) {
        this.sequenceId = sequenceId;
        this.appId = appId;
        this.verifyId = verifyId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
