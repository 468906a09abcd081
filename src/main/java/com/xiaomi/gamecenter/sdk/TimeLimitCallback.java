/*
 * Receives one of three outcomes of a time-limit check.
 */
package com.xiaomi.gamecenter.sdk;

/**
 * Answers TimeLimitChecker.check.
 */
public interface TimeLimitCallback {
    void onSuccess();

    void onFailure();

    void onCancel();
}
