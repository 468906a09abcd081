package milink;

/**
 * The service app's session token for one app.
 */
public class MilinkProps {
    private final String token;

    public MilinkProps(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }
}
