/*
 * Mutable, serializable holder of the game's ids and versions plus the player's session.
 * RequestInfo reads appId, sdkVersion, versionName and versionCode from it each time one is built.
 */
package model;

import java.io.Serializable;

/**
 * The game's identity as the SDK knows it, and the player's session once logged in.
 */
public class AppInfo implements Serializable {
    /**
     * The installed service app's version code, fetched once it is first needed.
     */
    public static long serviceVersionCode;
    /**
     * appKey is not among the fields RequestInfo sends.
     */
    private String appId;
    private String appKey;
    private String sdkVersion;
    private String versionName;
    /**
     * Kept as a String, unlike the numeric service version code above.
     */
    private String versionCode;
    /**
     * Null until a session is set; getUserSession returns null before login.
     */
    private UserSession userSession;

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public UserSession getUserSession() {
        return this.userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }
}
