/*
 * Receives the outcome of SdkManager.createInstance: onReady, or onError with a message and code.
 */
package com.xiaomi.gamecenter.sdk;

/**
 * Answers createInstance.
 */
public interface InitCallback {
    void onReady();

    void onError(String message, int code);
}
