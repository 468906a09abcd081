package model;

import java.io.Serializable;

/**
 * A logged-in player: the uid and the session token the game hands to its own server.
 */
public class UserSession implements Serializable {
    private final String uid;
    private final String session;

    public UserSession(String uid, String session) {
        this.uid = uid;
        this.session = session;
    }

    public String getUid() {
        return this.uid;
    }

    public String getSession() {
        return this.session;
    }
}
