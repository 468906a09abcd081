/*
 * Immutable value holding an app's id, package name, orientation flag and debug flag, each set
 * once by the constructor.
 */
package config;

/**
 * The app the anti-addiction holder checks for.
 */
public class AppConfig {
    public final String appId;
    public final String packageName;
    public final boolean landscape;
    public final boolean debug;

    public AppConfig(String appId, String packageName, boolean landscape, boolean debug) {
        this.appId = appId;
        this.packageName = packageName;
        this.landscape = landscape;
        this.debug = debug;
    }
}
