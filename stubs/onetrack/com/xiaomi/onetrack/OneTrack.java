/*
 * Stand-in for the analytics SDK that the game links beside this SDK. Only the member this SDK
 * calls: the switch that lets or stops the analytics SDK from reading the device's OAID.
 */
package com.xiaomi.onetrack;

public final class OneTrack {
    private static volatile boolean notAllowReadOaid;

    private OneTrack() {
    }

    public static void setNotAllowReadOaid(boolean notAllow) {
        notAllowReadOaid = notAllow;
    }
}
