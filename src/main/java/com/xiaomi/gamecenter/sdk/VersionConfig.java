package com.xiaomi.gamecenter.sdk;

public final class VersionConfig {
    /**
     * The lowest service version that hands out session tokens (getMilinkProps needs it).
     */
    private static final long MIN_VERSION = 590000L;

    private VersionConfig() {
    }

    public static long getMinVersion() {
        return MIN_VERSION;
    }
}
