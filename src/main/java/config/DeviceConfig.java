/*
 * Immutable holder of five device identifiers, each set once in the constructor as passed, with no
 * checks.
 */
package config;

/**
 * The device ids the anti-addiction checks send.
 */
public class DeviceConfig {
    public final String deviceId;
    public final String oaid;
    public final String imei;
    public final String id;
    public final String androidId;

    public DeviceConfig(String deviceId, String oaid, String imei, String id, String androidId) {
        this.deviceId = deviceId;
        this.oaid = oaid;
        this.imei = imei;
        this.id = id;
        this.androidId = androidId;
    }
}
