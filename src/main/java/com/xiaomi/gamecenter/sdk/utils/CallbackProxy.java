/*
 * wrapWithTag returns a dynamic proxy over every interface the callback's class implements. Object
 * methods go straight to the callback. Every other call is logged under the tag and run on the
 * main thread, directly when already there, else posted.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Wraps a game callback so each call reaches the game on the main thread, whichever thread the
 * SDK answers from.
 */
public final class CallbackProxy {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CallbackProxy() {
    }

    public static Object wrap(Object callback) {
        return wrapWithTag(callback, "callback");
    }

    public static Object wrapWithTag(final Object callback, final String tag) {
        if (callback == null) {
            return null;
        }
        Class<?> type = callback.getClass();
        // The proxy implements only interfaces, so callers must cast it to an interface the
        // callback implements, never to its class.
        return Proxy.newProxyInstance(type.getClassLoader(), type.getInterfaces(), (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(callback, args);
            }
            Runnable call = () -> {
                Logger.debug(tag, method.getName());
                try {
                    method.invoke(callback, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Exceptions thrown by the game's method are logged here and never reach the
                    // SDK.
                    Logger.error(tag, Logger.getStackTrace(e));
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                mainHandler.post(call);
            }
            // The caller gets null at once and the real return value is dropped, so only methods
            // returning void or an object type fit; a primitive return type makes the proxy throw.
            return null;
        });
    }
}
