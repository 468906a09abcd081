package com.xiaomi.gamecenter.sdk;

/**
 * Answers exit: 10001 when the game may close.
 */
public interface ExitCallback {
    void onExit(int code);
}
