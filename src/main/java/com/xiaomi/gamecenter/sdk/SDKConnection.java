/*
 * Owns the process-wide binding to the service app. initialize stores the app context, app info,
 * SDK version code and listener, then binds. onServiceConnected publishes the service's interface
 * in a static field and wakes threads waiting in checkConnected. getService and getStatus read
 * that field, refresh rebinds when the field is empty, and onServiceDisconnected empties it.
 * Binding and waiting share the single instance's monitor, and Android delivers connection
 * callbacks on the main thread.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import model.AppInfo;

/**
 * The binding to the game service app.
 */
public class SDKConnection implements ServiceConnection {
    public static final String SERVICE_PACKAGE = "com.xiaomi.gamecenter.sdk.service";
    public static final String SERVICE_ACTION = SERVICE_PACKAGE + ".BIND";
    private static final String TAG = Logger.TAG_PREFIX + ".SDKConnection";
    private static final long CONNECT_TIMEOUT = 5000L;
    private static final SDKConnection instance = new SDKConnection();
    /**
     * The field is volatile so the waiting loop and getStatus see the value the main thread sets
     * without taking the lock.
     */
    private static volatile IGameCenterSDK service;
    private Context context;
    private AppInfo appInfo;
    private int sdkVersionCode;
    private GameConnectionListener listener;
    /**
     * Set true by a successful bindService and reset only when a foreign binder arrives; after a
     * disconnect it stays true, so bind returns true without binding again.
     */
    private boolean bound;

    public interface GameConnectionListener {
        void onSdkConnected(IGameCenterSDK service);

        void onLoginUpgradeRequired();

        void onLoginFailed();

        void onSessionTimeout();

        void onSessionEnd();
    }

    public static SDKConnection getInstance() {
        return instance;
    }

    public static IGameCenterSDK getService() {
        return service;
    }

    /**
     * 0 when connected, -1 otherwise.
     */
    public static int getStatus() {
        return service != null ? 0 : -1;
    }

    /**
     * With connect, binds when not connected and waits a few seconds for the service. Blocking:
     * the connection arrives on the main thread, so never call it from there.
     */
    public static int checkConnected(boolean connect) {
        // bind runs only when asked and not connected; if bind fails (no service app, or
        // initialize not called) there is no wait and -1 comes back at once.
        if (connect && service == null && instance.bind()) {
            synchronized (instance) {
                // The remaining time is recomputed each pass, so a wake with service still null
                // waits only the rest: woken at 1200 ms, it waits 3800 ms more.
                long end = SystemClock.uptimeMillis() + CONNECT_TIMEOUT;
                long left;
                while (service == null && (left = end - SystemClock.uptimeMillis()) > 0) {
                    try {
                        instance.wait(left);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early and the current status is returned.
                        break;
                    }
                }
            }
        }
        return getStatus();
    }

    public void initialize(Context context, AppInfo info, int sdkVersionCode, GameConnectionListener listener) {
        synchronized (this) {
            // Keeping the application context avoids holding the caller's activity for the life of
            // the process.
            this.context = context.getApplicationContext();
            this.appInfo = info;
            this.sdkVersionCode = sdkVersionCode;
            this.listener = listener;
        }
        // bind is synchronized itself, so it runs after the block releases the same monitor.
        bind();
    }

    public void refresh() {
        if (getStatus() != 0) {
            bind();
        }
    }

    private synchronized boolean bind() {
        if (this.bound) {
            return true;
        }
        if (this.context == null || !WebUrlUtils.isServiceInstalled(this.context)) {
            return false;
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // appInfo is non-null here whenever context is, since initialize sets both before binding.
        intent.putExtra("appId", this.appInfo.getAppId());
        intent.putExtra("sdkVersionCode", this.sdkVersionCode);
        this.bound = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        Logger.debug(TAG, "bind " + this.bound);
        return this.bound;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // queryLocalInterface gives null for a binder with no local interface under DESCRIPTOR,
        // which is then unbound.
        IGameCenterSDK connected = binder == null ? null : (IGameCenterSDK) binder.queryLocalInterface(IGameCenterSDK.DESCRIPTOR);
        synchronized (this) {
            if (connected == null) {
                // Not the service app's binder: let a later bind try again.
                this.context.unbindService(this);
                this.bound = false;
            }
            service = connected;
            // Waiters are woken even for a null result and re-wait for their remaining time.
            notifyAll();
        }
        if (connected == null) {
            return;
        }
        try {
            // This runs outside the lock, and a failure is only logged, so the listener is still
            // told.
            connected.setAntiListener(PlatformHooks.getCallback());
        } catch (Exception e) {
            Logger.error(TAG, Logger.getStackTrace(e));
        }
        this.listener.onSdkConnected(connected);
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // bound stays true, so refresh will not call bindService again.
        service = null;
    }
}
