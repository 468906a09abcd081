/*
 * Runs one shared SDK manager that connects a game's activities, login, exit and notices to a
 * companion service. The constructor records the application context, registers activity-lifecycle
 * and service callbacks, and then waits for privacy consent, taken either from stored preferences
 * or from a later onUserAgreed call. Consent reads the app id and key from manifest metadata and
 * starts a long background initialization, which opens agreedLatch when it finishes. login queues
 * a worker that waits on that latch and then hands the stored activity and callback to
 * launchLogin. Most state is static (context, appInfo, account adapter, activity references) and
 * is shared by these paths, while loginInProgress keeps login and exit from overlapping.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import account.LocalAccount;

import antiaddiction.ActivityHolder;
import antiaddiction.HolderCallbacks;

import com.xiaomi.gamecenter.sdk.entry.AccountStatus;
import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.log.LogManager;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.log.StartupReporter;
import com.xiaomi.gamecenter.sdk.protocol.result.NoticeResult;
import com.xiaomi.gamecenter.sdk.protocol.result.SdkInitResult;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.ui.ForceInterceptActivity;
import com.xiaomi.gamecenter.sdk.ui.fault.ViewFaultNoticeActivity;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.FloatWindowManager;
import com.xiaomi.gamecenter.sdk.utils.AppEnv;
import com.xiaomi.gamecenter.sdk.utils.CacheCleaner;
import com.xiaomi.gamecenter.sdk.utils.CallbackProxy;
import com.xiaomi.gamecenter.sdk.utils.ConfigStorage;
import com.xiaomi.gamecenter.sdk.utils.NetworkUtils;
import com.xiaomi.gamecenter.sdk.utils.SdkFileUtils;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;
import com.xiaomi.onetrack.OneTrack;

import config.AppConfig;
import config.DeviceConfig;
import config.LoginConfig;

import device.FileCopier;
import device.IdProvider;

import fault.FaultInfo;
import fault.FaultInfoRequest;

import floatview.AppConfigStore;
import floatview.FloatController;

import helper.NoticeHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lifecycle.ActivityListener;
import lifecycle.ActivityMonitor;

import milink.MilinkProps;

import model.AppInfo;
import model.Bootstrap;
import model.RequestInfo;
import model.UserSession;

import notice.NoticeManager;
import notice.NoticeRequestCallback;

import noticeview.NoticeDialogListener;

import org.json.JSONObject;

import page.PageEvent;
import page.PageListener;
import page.PageRouter;
import page.PageStateManager;

import request.SdkInitRequest;

import stats.StatsHolder;

import threads.ThreadPools;

import tracker.Tracker;

import tracking.Event;
import tracking.EventReporter;
import tracking.TrackEvent;
import tracking.TrackerHolder;

import verify.ServerMessage;
import verify.TimeLimitChecker;

/**
 * Only one instance exists, built by createInstance. Most fields are static so that static helpers
 * such as resumeLogin, setupAccountChannels and the anonymous callbacks can read them without
 * going through the instance.
 */
public final class SdkManager {
    /**
     * Each method first passes its arguments to PatchProxy.proxy with this field. When the result
     * reports isSupported, the method returns that result, or simply returns for void methods, and
     * skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by doLogin just before the login worker is queued, and passed to launchLogin by
     * resumeLogin. getTopActivity falls back to it when the holder's activity is finishing or
     * destroyed, so it can point at an older activity.
     */
    public static Activity currentActivity;
    /**
     * Raw weak reference to the most recently resumed activity, replaced on every
     * onActivityResumed. It stays null until the first resume, and requestSdkInit checks for that
     * before it shows a crash notice.
     */
    public static WeakReference activityRef;
    public static final String TAG = Logger.TAG_PREFIX + ".MiCommplatform";
    /**
     * Serializes postRefreshService runs. loadInitConfig and requestSdkInit can each queue one,
     * and the lock keeps the refresh and the disableAntiService call of two runs from
     * interleaving.
     */
    public static final Object lock = new Object();
    /**
     * Read by isLoggedIn. Within this class it is only ever assigned false, by the exit paths.
     */
    static boolean loggedIn = false;
    /**
     * Written under the class monitor in createInstance and read without locking by getInstance.
     * volatile makes the finished instance visible to other threads. It is null until
     * createInstance has run.
     */
    private static volatile SdkManager instance;
    public static AppInfo appInfo;
    private static Context appContext;
    /**
     * Gate for clearCaches. It starts true and is not changed in this class.
     */
    private static boolean preloadEnabled = true;
    private static SdkAccountAdapter accountAdapter;
    /**
     * Stored together with currentActivity by doLogin, so the worker can pick both up through
     * resumeLogin after the latch opens.
     */
    static LoginCallback loginCallback;
    /**
     * Time in milliseconds of the last tap that isRapidTap treated as a first tap. Its starting
     * value of 0 puts the very first call outside the 3-second window.
     */
    private static long lastTapTime = 0L;
    private static boolean keepRunning = true;
    /**
     * Handler bound to the main looper, so toasts can be raised from worker threads. Message codes
     * 1 to 6 each show a long toast (the third argument 1 is Toast.LENGTH_LONG).
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void dispatchMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 169, new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            // Code 6 is the "press again to exit" hint sent by isRapidTap. Code 1 is sent by
            // showNetworkError. The other codes map to service-connection, app-id and no-network
            // messages.
            int what = msg.what;
            if (what == 1) {
                Toast.makeText(SdkManager.appContext, "网络错误，无法登录，请检查网络设置", 1).show();
            } else if (what == 2) {
                Toast.makeText(SdkManager.appContext, "《游戏服务》连接失败，应用信息为空，请重试", 1).show();
            } else if (what == 3) {
                Toast.makeText(SdkManager.appContext, "《游戏服务》连接失败，无法登录，请重试", 1).show();
            } else if (what == 4) {
                Toast.makeText(SdkManager.appContext, "APPID 错误初始化失败", 1).show();
                // After its toast, code 4 throws on the main thread with msg.obj appended to the
                // text, so the exception leaves dispatchMessage.
                throw new NullPointerException("APPID_ERROR APPID:" + msg.obj);
            } else if (what == 5) {
                Toast.makeText(SdkManager.appContext, "没有网络，操作失败，请检查网络设置", 1).show();
            } else if (what == 6) {
                Toast.makeText(SdkManager.appContext, "再按一次将会退出", 1).show();
            } else {
                // Every other code, including the what 0 messages behind post and postDelayed,
                // goes to the default dispatch. That is what runs the Runnables posted by
                // requestSdkInit and exit.
                super.dispatchMessage(msg);
            }
        }
    };
    /**
     * Shared by login and exit: doLogin and exit set it, and a second call of either while it is
     * set gets -18006. On the exit path it is cleared by the exit worker. On the login path this
     * class clears it only through setLoginInProgressFlag.
     */
    public boolean loginInProgress = false;
    /**
     * Set once by onUserAgreed. While it is false, doLogin shows the privacy dialog instead of
     * starting a login.
     */
    private boolean agreed = false;
    /**
     * Count of one, opened only at the end of onUserAgreed's background task. Login workers poll
     * it, so no login proceeds before initialization has run.
     */
    private CountDownLatch agreedLatch = new CountDownLatch(1);
    private ActivityListener lifecycleListener;
    /**
     * Stored by requestSdkInit when the server returns a type-1 notice. This class never clears
     * it, so every later resume of an activity other than ForceInterceptActivity starts the
     * intercept screen again.
     */
    private static SdkInitResult.CrashNotice crashNotice;

    /**
     * Runs on the thread that called createInstance, while the class monitor is held. The info
     * argument is not used here; appInfo is filled later by loadAppConfig. After the synchronous
     * setup, the wrapped callback receives onReady and then onError(null, -1).
     */
    private SdkManager(Context context, AppInfo info, InitCallback callback) {
        InitCallback wrappedCallback = (InitCallback) CallbackProxy.wrap(callback);
        Logger.info("start init");
        // Must be assigned first, because registerActivityListener, LoginDialogHelper and the
        // holder checker all read it through getAppContext.
        appContext = context.getApplicationContext();
        AppEnv.getInstance().init(appContext);
        registerActivityListener();
        registerServiceCallback();
        LoginDialogHelper.getInstance().attachContext(getAppContext());
        LogManager.getInstance().init(context);
        accountAdapter = new SdkAccountAdapter(appContext);
        // The checker handed to ActivityHolder blocks whichever thread calls check() until
        // TimeLimitChecker answers through one of its three callbacks.
        ActivityHolder.init(appContext, "SDK_MI_SP_3.4.3", new HolderCallbacks.Checker() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean check() {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 190, new Class[0], Boolean.TYPE);
                if (proxy.isSupported) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                // A one-element array lets the anonymous callback write a result the enclosing
                // method can read. The latch makes check() return only after an answer has
                // arrived.
                final boolean[] succeeded = new boolean[]{false};
                final CountDownLatch latch = new CountDownLatch(1);
                TimeLimitChecker.check(SdkManager.getAppContext(), "visitorNoTimeLeft", 404, new TimeLimitCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 191, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        succeeded[0] = true;
                        latch.countDown();
                    }

                    @Override
                    public void onFailure() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 192, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        latch.countDown();
                    }

                    // A cancelled check answers as a failed one, so latch.await() below does not
                    // wait for an answer that will not come.
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }
                });
                // An interrupt ends the wait early. check() then returns succeeded[0] as it
                // stands, which stays false unless onSuccess already ran.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
                return succeeded[0];
            }
        });
        // A failing Bootstrap.init is only logged, so the constructor still finishes and the
        // callback is still told.
        try {
            Bootstrap.init(appContext);
        } catch (Throwable t) {
            Logger.error(TAG, t.getMessage());
        }
        if (wrappedCallback != null) {
            wrappedCallback.onReady();
            wrappedCallback.onError(null, -1);
        }
        Logger.info("init end");
        Logger.error("checksdkvc", "sdk vc:SDK_MI_SP_3.4.3_12864,build time:20230928183211,commitid0d7e48fc8cabe1ea1cc17c0030c892613ff52b47");
        // Consent stored by an earlier run continues initialization right away. On a first run the
        // app must call onUserAgreed itself.
        if (isPrivacyAccepted(context)) {
            onUserAgreed(context);
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Looks up the optional achievement module by reflection and calls its static init with a null
     * receiver. If the class or method is missing, the Throwable is logged as "not enabled" and
     * nothing else happens, so the module can be left out of the build.
     */
    private void initAchievement(Context context, AppInfo info) {
        if (PatchProxy.proxy(new Object[]{context, info}, this, changeQuickRedirect, false, 154, new Class[]{Context.class, AppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.i(TAG, "initAchievement initAchievement");
        try {
            Method method = Class.forName("com.xiaomi.gamecenter.sdk.achievement.MiAchievement").getDeclaredMethod("init", Context.class, AppInfo.class);
            method.setAccessible(true);
            method.invoke(null, context, info);
            Log.i(TAG, "initAchievement success");
        } catch (Throwable t) {
            Log.i(TAG, "achievement not enabled " + t.getMessage());
        }
    }

    /**
     * Attaches the monitor to the application context before adding the listener, so the listener
     * receives callbacks from the start.
     */
    private void registerActivityListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 115, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ActivityMonitor.getInstance().attach(getAppContext());
        this.lifecycleListener = new ActivityListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onActivityPaused(Activity activity) {
                if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 194, new Class[]{Activity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A pause dismisses any login dialog and calls resume() on the float window
                // manager.
                LoginDialogHelper.getInstance().dismissLoginDialog();
                FloatWindowManager.getInstance().resume();
            }

            @Override
            public void onActivityDestroyed(String name) {
            }

            @Override
            public void onAllActivitiesDestroyed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 195, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // When the last activity is gone, the holder's activity, the page state, the float
                // window and the tracker are cleared. That way none of them keeps a reference to
                // destroyed activities.
                ActivityHolder.setCurrentActivity(null);
                PageStateManager.getInstance().clear();
                FloatWindowManager.getInstance().destroy();
                Tracker.getInstance().clear();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 193, new Class[]{Activity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Each resume rebinds the float window and the page router to the new activity and
                // replaces activityRef.
                FloatWindowManager.getInstance().attachActivity(activity);
                PageRouter.getInstance().attach(activity);
                SdkManager.activityRef = new WeakReference<>(activity);
                // The intercept screen itself is skipped, so resuming it does not start it again.
                // Any other activity that resumes while a type-1 notice is stored starts the
                // screen.
                if (!activity.getLocalClassName().equals("com.xiaomi.gamecenter.sdk.ui.ForceInterceptActivity") && SdkManager.crashNotice != null) {
                    SdkInitResult.CrashNotice notice = SdkManager.crashNotice;
                    if (notice.getType() == 1) {
                        startNoticeActivity(activity, ForceInterceptActivity.class, notice);
                    }
                }
            }

            @Override
            public void onActivityCreated(String name) {
            }
        };
        ActivityMonitor.getInstance().addListener(this.lifecycleListener);
    }

    /**
     * Reads appInfo, so it must run only after loadAppConfig has filled it. onUserAgreed keeps
     * that order.
     */
    private void reportStartup() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 117, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        StartupReporter.Builder.create(getAppContext()).setAppId(appInfo.getAppId()).setVersion("SDK_MI_SP_3.4.3").report("MIO_MI_SP");
    }

    /**
     * The listener keeps its own pageOpen flag, set by onPageOpen and cleared by onPageClose.
     * onReceive uses the flag to decide whether a page event may change the router's URL.
     */
    private void registerFloatListener(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 143, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        PageStateManager.getInstance().registerPageListener(new PageListener() {
            public static ChangeQuickRedirect changeQuickRedirect;
            private boolean pageOpen = false;

            @Override
            public void onPageOpen() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 184, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                Logger.debug(SdkManager.TAG, "onPageOpen");
                try {
                    this.pageOpen = true;
                    FloatWindowManager.getInstance().resume();
                    FloatWindowManager.getInstance().show();
                } catch (Exception e) {
                    Logger.error(SdkManager.TAG, Logger.getStackTrace(e));
                }
            }

            @Override
            public void onPageClose() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 183, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                Logger.debug(SdkManager.TAG, "onPageClose");
                try {
                    this.pageOpen = false;
                    FloatWindowManager.getInstance().onPageClose();
                    FloatController.onPageClosed(SdkManager.appContext);
                } catch (Exception e) {
                    Logger.error(SdkManager.TAG, Logger.getStackTrace(e));
                }
            }

            @Override
            public void onReceive(PageEvent pageEvent) {
                if (PatchProxy.proxy(new Object[]{pageEvent}, this, changeQuickRedirect, false, 182, new Class[]{PageEvent.class}, Void.TYPE).isSupported) {
                    return;
                }
                Logger.debug(SdkManager.TAG, "onReceive " + pageEvent);
                if (pageEvent != null) {
                    try {
                        // A URL is applied only while no page is open, so an event that arrives
                        // mid-page does not replace the page on screen. The float visibility and
                        // the tracker event are still applied.
                        if (pageEvent.getUrl() != null && !this.pageOpen) {
                            PageRouter.getInstance().reset();
                            PageRouter.getInstance().setUrl(pageEvent.getUrl());
                        }
                        if (pageEvent.isFloating()) {
                            FloatWindowManager.getInstance().showFloat();
                        } else {
                            FloatWindowManager.getInstance().hideFloat();
                        }
                        Tracker.getInstance().onEvent(pageEvent);
                    } catch (Exception e) {
                        Logger.error(SdkManager.TAG, "onReceive error" + Logger.getStackTrace(e));
                    }
                }
            }
        });
    }

    /**
     * Registers the hooks the platform layer calls back into: starting the hold flow from a
     * service message, opening web pages, finding the top activity, reporting the version code and
     * refreshing the activity list.
     */
    private void registerServiceCallback() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 116, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PlatformHooks.register(new PlatformHooks.Callback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void startAntiByService(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 200, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Event 2330 is reported on every call, even for an empty message. A non-empty
                // message is parsed as JSON, and a parse error lands in the catch and is only
                // logged.
                try {
                    EventReporter.report(new Event.EventBuilder().setId(2330).build());
                    if (!TextUtils.isEmpty(message)) {
                        Logger.debug(SdkManager.TAG, "ServiceClient_startAntiByService_info:" + message);
                        ServerMessage serverMessage = new ServerMessage(new JSONObject(message));
                        Logger.debug(SdkManager.TAG, "ServiceClient_startAntiByService_messageVerifyId:" + serverMessage);
                        // Only code 407 configures the holder: app config, a login config with a
                        // fresh sequence id plus the verify id, payload and flag from the message,
                        // and a cleared package entry. It then reports 2331. Any other code
                        // reports 2332.
                        if (serverMessage.getCode() == 407) {
                            ActivityHolder.setAppConfig(new AppConfig(SdkManager.appInfo.getAppId(), SdkManager.appContext.getPackageName(), false, false));
                            LoginConfig loginConfig = new LoginConfig(String.valueOf(LoginHelper.generateSequenceId()), SdkManager.appInfo.getAppId(), serverMessage.getVerifyId());
                            loginConfig.setPayload(serverMessage.getPayload());
                            loginConfig.setFlag(serverMessage.isFlag());
                            ActivityHolder.setLoginConfig(loginConfig);
                            ActivityHolder.clearPackage(SdkManager.appContext.getPackageName());
                            EventReporter.report(new Event.EventBuilder().setId(2331).build());
                            return;
                        }
                        EventReporter.report(new Event.EventBuilder().setId(2332).build());
                    }
                } catch (Throwable t) {
                    Logger.debug(SdkManager.TAG, "ServiceClient_startAntiByService_ex" + Logger.getStackTrace(t));
                }
            }

            @Override
            public void openWebPage(Context context, String url, String title) {
                if (PatchProxy.proxy(new Object[]{context, url, title}, this, changeQuickRedirect, false, 199, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                FloatController.openWebPage(context, url, title);
            }

            @Override
            public Activity getTopActivity() {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 197, new Class[0], Activity.class);
                if (proxy.isSupported) {
                    return (Activity) proxy.result;
                }
                // Returns null when the holder has no activity. A finishing or destroyed one is
                // replaced by the static currentActivity, which may itself be null.
                Activity currentActivity = ActivityHolder.getCurrentActivity();
                if (currentActivity == null) {
                    return null;
                }
                if (currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                    return SdkManager.currentActivity;
                }
                return currentActivity;
            }

            @Override
            public long getServiceVersionCode() {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 196, new Class[0], Long.TYPE);
                if (proxy.isSupported) {
                    return ((Long) proxy.result).longValue();
                }
                // The same version code that the gates in openAppForInit (43070),
                // getFuidFromService (520000) and getMilinkProps (590000) compare against.
                return DeviceInfo.getVersionCode(SdkManager.getAppContext());
            }

            @Override
            public void refreshActivities() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 198, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                ActivityMonitor.getInstance().refresh();
            }
        });
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Thin static wrapper around WebUrlUtils.isNetworkReady.
     */
    static boolean isNetworkReady(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 142, new Class[]{Context.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        return WebUrlUtils.isNetworkReady(context);
    }

    /**
     * Reads the same preference file and key that saveAcceptedPrivacy writes. Mode 0 is
     * Context.MODE_PRIVATE, and a missing key reads as false.
     */
    private boolean isPrivacyAccepted(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 150, new Class[]{Context.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        return context.getSharedPreferences("mioauth_sp", 0).getBoolean("acceptedAcceptUserPrivacy", false);
    }

    /**
     * Runs on the executor queued by startInitTasks. It saves appInfo first, then refreshes the
     * service connection only when the network is ready.
     */
    private void loadInitConfig(AppInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 158, new Class[]{AppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        ConfigStorage.saveAppInfo(info);
        if (WebUrlUtils.isNetworkReady(appContext)) {
            postRefreshService();
        }
    }

    /**
     * Runs on an executor thread, because the request blocks on the network. A 200 reply saves the
     * result and may set a crash notice. A 1549 reply shows a toast. Other codes are ignored, and
     * any exception is logged.
     */
    private void requestSdkInit(AppInfo info, final Context context) {
        if (PatchProxy.proxy(new Object[]{info, context}, this, changeQuickRedirect, false, 157, new Class[]{AppInfo.class, Context.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            JSONObject response = new SdkInitRequest(context, new RequestInfo(info)).execute();
            SdkInitResult sdkInitResult = new SdkInitResult(response);
            Logger.debug(TAG, "reqSdkInit rsp : " + response.toString());
            if (sdkInitResult.getCode() == 200) {
                ConfigStorage.saveInitResult(response, info);
                // The key is read exactly as spelled here. A missing key makes optString return an
                // empty string.
                AppConfigStore.getInstance().setDisplayToolBar(response.optString("dispalyToolBar"));
                if (WebUrlUtils.isNetworkReady(appContext)) {
                    postRefreshService();
                }
                SdkInitResult.CrashNotice notice = sdkInitResult.getCrashNotice();
                if (notice != null && notice.getType() == 1) {
                    Logger.warn("需要强拦截");
                    // Stored before it is shown, so onActivityResumed can show it again for
                    // activities that resume later.
                    crashNotice = notice;
                    EventReporter.report(new Event.EventBuilder().setId(4160).build());
                    Logger.warn("需要强拦截" + activityRef);
                    // Shown at once only if some activity has resumed and is still reachable.
                    // Otherwise the next onActivityResumed shows it.
                    if (activityRef != null) {
                        Activity activity = (Activity) activityRef.get();
                        if (activityRef.get() != null) {
                            showCrashNoticeOnUi(activity, notice);
                        }
                    }
                }
                Logger.trace("reqSdkInit rsp");
            } else if (sdkInitResult.getCode() == 1549) {
                // Toast needs a looper thread, so the message is posted to mainHandler rather than
                // shown from the worker. The 0 is Toast.LENGTH_SHORT.
                Handler handler = mainHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 186, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            Toast.makeText(context, "AppId错误或未到开发者站配置计费信息！！！", 0).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "reqSdkInit error" + Logger.getStackTrace(e));
        }
    }

    /**
     * Called on the login worker thread through resumeLogin. The network and service check only
     * sets the account status when the adapter already agrees with it. The channel list is then
     * reset, and LoginHelper.start begins the LOGIN flow.
     */
    private static void launchLogin(final Activity activity, final LoginCallback callback, String extra) {
        if (PatchProxy.proxy(new Object[]{activity, callback, extra}, (Object) null, changeQuickRedirect, true, 129, new Class[]{Activity.class, LoginCallback.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // With no network or no installed service, a local account is bound with the manifest app
        // id and key. With both present, a service account reports its start to the service
        // through openAppForInit.
        if (!WebUrlUtils.isNetworkReady(appContext) || !WebUrlUtils.isServiceInstalled(appContext)) {
            Logger.verbose(TAG, "游戏服务不存在_start");
            if (accountAdapter.isLocalAccount()) {
                accountAdapter.setAccountStatus(AccountStatus.LOCAL);
                LocalAccount.bind(appContext, appInfo.getAppId(), appInfo.getAppKey());
            }
        } else {
            Logger.verbose(TAG, "游戏服务存在_start");
            if (accountAdapter.isServiceAccount()) {
                accountAdapter.setAccountStatus(AccountStatus.SERVICE);
                Logger.verbose(TAG, "openAppForInit_start");
                openAppForInit();
            }
        }
        // A new list is built on every call, so repeated logins do not pile up duplicate QQ and MI
        // entries.
        WebUrlUtils.defaultLoginChannels = new ArrayList<>();
        WebUrlUtils.defaultLoginChannels.add("QQ");
        WebUrlUtils.defaultLoginChannels.add("MI");
        LoginHelper.start(activity, callback, LoginType.LOGIN, extra);
    }

    /**
     * Reuses the activity and callback that doLogin stored. Both are null if doLogin has not
     * reached its worker branch yet.
     */
    static void resumeLogin(String extra) {
        if (PatchProxy.proxy(new Object[]{extra}, (Object) null, changeQuickRedirect, true, 128, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        launchLogin(currentActivity, loginCallback, extra);
    }

    /**
     * Runs on the executor. It returns quietly unless checkConnected(true) returns 0, and a
     * RemoteException from the report is only printed.
     */
    private static void reportInitToService(final AppInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, (Object) null, changeQuickRedirect, true, 130, new Class[]{AppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        WebUrlUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 172, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    if (SDKConnection.checkConnected(true) != 0) {
                        return;
                    }
                    SDKConnection.getService().openAppReportForInit(info, SdkManager.appContext.getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports only when the network is ready and the version code is at least 43070. An exception
     * from the version lookup is swallowed, so nothing is reported then.
     */
    private static void openAppForInit() {
        if (PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 123, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!WebUrlUtils.isNetworkReady(appContext)) {
            return;
        }
        try {
            if (DeviceInfo.getVersionCode(getAppContext()) < 43070) {
                return;
            }
            reportInitToService(appInfo);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the shared pool and holds SdkManager.lock. The refresh finishes before
     * disableAntiService receives the possibly new service object.
     */
    private void postRefreshService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 145, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ThreadPools.getInstance().getExecutor().execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 187, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                synchronized (SdkManager.lock) {
                    Logger.error(SdkManager.TAG, "start postRefreshService");
                    SDKConnection.getInstance().refresh();
                    LoginDialogHelper.getInstance().disableAntiService(SDKConnection.getService());
                    Logger.error(SdkManager.TAG, "end postRefreshService");
                }
            }
        });
    }

    private static void reportVersion(String version) {
        if (PatchProxy.proxy(new Object[]{version}, (Object) null, changeQuickRedirect, true, 139, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Reports event 4091.
        EventReporter.report(new Event.EventBuilder().setId(4091).build());
    }

    /**
     * Reports 2020 and flushes the reporter, then reports the 4091 version event.
     */
    private static void flushStats() {
        if (PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 112, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        EventReporter.report(new Event.EventBuilder().setId(2020).build());
        EventReporter.flush();
        reportVersion("SDK_MI_SP_3.4.3_20230928183211_0d7e48fc8cabe1ea1cc17c0030c892613ff52b47");
    }

    /**
     * Queues loadInitConfig and requestSdkInit as two separate tasks, so one failing does not stop
     * the other. Their relative timing depends on the executor, which is why their
     * postRefreshService runs are serialized by the lock.
     */
    private void startInitTasks(final Context context, final AppInfo info) {
        if (PatchProxy.proxy(new Object[]{context, info}, this, changeQuickRedirect, false, 144, new Class[]{Context.class, AppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        WebUrlUtils.getExecutor().submit(() -> {
            SdkManager.this.loadInitConfig(info);
        });
        WebUrlUtils.getExecutor().submit(() -> {
            SdkManager.this.requestSdkInit(info, context);
        });
    }

    /**
     * The first caller builds the instance under the class monitor. Later callers only get onReady
     * and onError(null, -1) on their own, unwrapped callback, and their context and info are
     * ignored.
     */
    public static void createInstance(Context context, AppInfo info, InitCallback callback) {
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager(context, info, callback);
            } else {
                callback.onReady();
                callback.onError(null, -1);
            }
        }
    }

    /**
     * apply() writes in the background. After that, isPrivacyAccepted returns true, so the next
     * construction continues initialization without waiting for onUserAgreed.
     */
    private void saveAcceptedPrivacy(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 151, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("mioauth_sp", 0).edit();
        edit.putBoolean("acceptedAcceptUserPrivacy", true);
        edit.apply();
    }

    /**
     * Writes the uid into the achievement manager's private fuid field by reflection. A missing
     * module or field is silently ignored, like initAchievement.
     */
    private void setAchievementFuid(Long fuid) {
        if (PatchProxy.proxy(new Object[]{fuid}, this, changeQuickRedirect, false, 155, new Class[]{Long.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.i(TAG, "setAchievementFuid start");
        try {
            Class<?> cls = Class.forName("com.xiaomi.gamecenter.sdk.achievement.MiAchievementManager");
            Method getInstance = cls.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object manager = getInstance.invoke(null);
            Field fuidField = cls.getDeclaredField("fuid");
            fuidField.setAccessible(true);
            fuidField.set(manager, fuid);
            Log.i(TAG, "setAchievementFuid success");
        } catch (Throwable t) {
        }
    }

    static void setKeepRunning(boolean value) {
        keepRunning = value;
    }

    /**
     * Called from the requestSdkInit worker. It moves the activity start onto that activity's UI
     * thread.
     */
    private static void showCrashNoticeOnUi(final Activity activity, final SdkInitResult.CrashNotice notice) {
        if (PatchProxy.proxy(new Object[]{activity, notice}, (Object) null, changeQuickRedirect, true, 146, new Class[]{Activity.class, SdkInitResult.CrashNotice.class}, Void.TYPE).isSupported) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 188, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                SdkManager.startForceIntercept(activity, notice);
            }
        });
    }

    /**
     * Shown when login is tried before onUserAgreed. It tells the integrator that consent must be
     * reported first, and its button opens an information page. The login callback is not called
     * on this path.
     */
    private void showPrivacyDialog(final Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 127, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 170, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("SDK接入错误");
                builder.setMessage("游戏首次启动需要有隐私协议告知用户搜集相关信息的用途(开发者自己实现)，并且在用户同意后调用MiCommplatform.getInstance().onUserAgreed(Activity);通知SDK用户已经授权");
                builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (PatchProxy.proxy(new Object[]{dialogInterface, new Integer(which)}, this, changeQuickRedirect, false, 171, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                            return;
                        }
                        FloatController.openWebPage(activity, "http://www.gov.cn/xinwen/2020-07/30/content_5531076.htm", "");
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Unlike startNoticeActivity, this start adds no reorder flag.
     */
    private static void startForceIntercept(Activity activity, SdkInitResult.CrashNotice notice) {
        if (PatchProxy.proxy(new Object[]{activity, notice}, (Object) null, changeQuickRedirect, true, 147, new Class[]{Activity.class, SdkInitResult.CrashNotice.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(activity, ForceInterceptActivity.class);
        intent.putExtra("crashNotice", notice);
        activity.startActivity(intent);
    }

    /**
     * The context passed here is the resumed activity, so the intent needs no new-task flag.
     */
    private static void startNoticeActivity(Context context, Class cls, SdkInitResult.CrashNotice notice) {
        if (PatchProxy.proxy(new Object[]{context, cls, notice}, (Object) null, changeQuickRedirect, true, 152, new Class[]{Context.class, Class.class, SdkInitResult.CrashNotice.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("crashNotice", notice);
        // An instance already running is brought forward rather than started a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Runs on the executor. A fault reply with code 0 opens the fault notice screen over the
     * holder's current activity and skips the notice request. Any other reply, or null, goes on to
     * request notices, whose result is only logged.
     */
    private void fetchFaultInfo(final AppInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 122, new Class[]{AppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        WebUrlUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 210, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    RequestInfo requestInfo = new RequestInfo(info);
                    FaultInfo faultInfo = new FaultInfoRequest(SdkManager.getAppContext(), requestInfo).execute();
                    Logger.debug(SdkManager.TAG, "getFaultInfo " + faultInfo);
                    if (faultInfo != null) {
                        if (faultInfo.getCode() == 0) {
                            Intent intent = new Intent(ActivityHolder.getCurrentActivity(), ViewFaultNoticeActivity.class);
                            intent.putExtra("faultInfo", faultInfo);
                            intent.putExtra("app", requestInfo);
                            ActivityHolder.getCurrentActivity().startActivity(intent);
                            return;
                        }
                    }
                    NoticeManager.getInstance().requestNotice(SdkManager.appContext, new NoticeRequestCallback() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 211, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            Logger.debug(SdkManager.TAG, "request notice success");
                        }

                        @Override
                        public void onError(String message) {
                            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 212, new Class[]{String.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            Logger.debug(SdkManager.TAG, "request notice error: " + message);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(SdkManager.TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Cleans the cache and temporary files on the shared pool, only while preloadEnabled is set.
     */
    private void clearCaches() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 120, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (preloadEnabled) {
            ThreadPools.getInstance().getExecutor().execute(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 209, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    CacheCleaner.cleanCache(SdkManager.appContext);
                    CacheCleaner.cleanTempFiles(SdkManager.appContext);
                }
            });
        }
    }

    /**
     * Compares the same version code used elsewhere against VersionConfig.getMinVersion().
     * setupAccountChannels uses it to fall back to a local account.
     */
    public static boolean isVersionSupported() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 137, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        return DeviceInfo.getVersionCode(getAppContext()) >= VersionConfig.getMinVersion();
    }

    /**
     * Runs on the caller's thread inside onUserAgreed, so a bad manifest throws to the app before
     * consent is saved. miGameEnhance defaults to true when absent. Version name and code are best
     * effort: a lookup failure leaves them unset.
     */
    private void loadAppConfig(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 119, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Built once up front and thrown by each failing check: missing metaData, a missing id or
        // key, or a missing prefix.
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("AndroidManifest.xml中\nmiGameAppId和miGameAppKey必须加上前缀mi_,例如\n        <meta-data\n            android:name=\"miGameAppId\"\n            android:value=\"mi_288xxxxxxxxxxxxxxxx\" />");
        ApplicationInfo applicationInfo = null;
        try {
            // Without GET_META_DATA, metaData would not be filled in.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo.metaData != null) {
            String appId = applicationInfo.metaData.getString("miGameAppId");
            String appKey = applicationInfo.metaData.getString("miGameAppKey");
            DeviceInfo.enhanceEnabled = applicationInfo.metaData.getBoolean("miGameEnhance", true);
            if (appId == null || appKey == null) {
                throw illegalArgumentException;
            }
            // Both values must carry the "mi_" prefix, which is stripped before use.
            if (appId.startsWith("mi_")) {
                // "mi_" is three characters, so substring(3) drops exactly the prefix; for example
                // "mi_123" becomes "123".
                appId = appId.substring(3);
            } else {
                throw illegalArgumentException;
            }
            if (appKey.startsWith("mi_")) {
                appKey = appKey.substring(3);
            } else {
                throw illegalArgumentException;
            }
            appInfo = new AppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            appInfo.setSdkVersion("SDK_MI_SP_3.4.3");
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                appInfo.setVersionName(packageInfo.versionName);
                // getLongVersionCode exists from API 28. Older releases read the int versionCode
                // field.
                if (Build.VERSION.SDK_INT >= 28) {
                    appInfo.setVersionCode(String.valueOf(packageInfo.getLongVersionCode()));
                } else {
                    appInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
                }
            } catch (Throwable t) {
            }
        } else {
            throw illegalArgumentException;
        }
    }

    // Returns true only on a second tap within 3 seconds; the first tap shows a hint toast.
    private static boolean isRapidTap() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 141, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with lastTapTime at 10,000, a tap at 12,000 is 2,000 ms later and returns true
        // without updating lastTapTime. A tap at 13,500 is 3,500 ms after the stored time, so it
        // counts as a first tap again: it shows the hint and returns false.
        if (currentTimeMillis - lastTapTime > 3000) {
            lastTapTime = currentTimeMillis;
            Handler handler = mainHandler;
            if (handler != null) {
                handler.sendEmptyMessage(6);
            }
            return false;
        }
        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Called from onUserAgreed's background task, after SDKConnection has been initialized, which
     * openAppForInit relies on. Unlike launchLogin, it sets the status without asking the adapter,
     * and an unsupported service version also forces a local account.
     */
    static void setupAccountChannels() {
        if (PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 114, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!WebUrlUtils.isNetworkReady(appContext) || !isVersionSupported() || !WebUrlUtils.isServiceInstalled(appContext)) {
            accountAdapter.setAccountStatus(AccountStatus.LOCAL);
            LocalAccount.bind(appContext, appInfo.getAppId(), appInfo.getAppKey());
        } else {
            accountAdapter.setAccountStatus(AccountStatus.SERVICE);
            openAppForInit();
        }
        // Replaced on every call, like the default channel list in launchLogin.
        WebUrlUtils.extraLoginChannels = new ArrayList<>();
        WebUrlUtils.extraLoginChannels.add("ALIPAY");
        WebUrlUtils.extraLoginChannels.add("WXWAP");
    }

    /**
     * Returns null until loadAppConfig has created appInfo.
     */
    public UserSession getUserSession() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 124, new Class[0], UserSession.class);
        if (proxy.isSupported) {
            return (UserSession) proxy.result;
        }
        if (appInfo != null) {
            return appInfo.getUserSession();
        }
        return null;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Matches the numeric version passed to EventReporter and SDKConnection in onUserAgreed.
     */
    public String getSdkVersion() {
        return "3040300";
    }

    public void setLoginInProgressFlag(boolean value) {
        this.loginInProgress = value;
    }

    SdkAccountAdapter getAccountAdapter() {
        return accountAdapter;
    }

    /**
     * Asks the service only when the network is ready, the service is installed, its version code
     * is above 520000 and the connection status is 0. Otherwise, or when the call fails, it
     * returns null.
     */
    String getFuidFromService() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 148, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String fuid = null;
        try {
            if (WebUrlUtils.isNetworkReady(appContext) && WebUrlUtils.isServiceInstalled(appContext) && DeviceInfo.getVersionCode(getAppContext()) > 520000 && SDKConnection.getStatus() == 0) {
                fuid = SDKConnection.getService().getFuid(appInfo.getAppId());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getFuidFromService error" + Logger.getStackTrace(e));
        }
        Logger.debug(TAG, "getFuidFromService " + fuid);
        return fuid;
    }

    /**
     * Checks only the version (at least 590000) and the connection status, not the network or
     * installation as getFuidFromService does. It returns null on any failure.
     */
    MilinkProps getMilinkProps() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 149, new Class[0], MilinkProps.class);
        if (proxy.isSupported) {
            return (MilinkProps) proxy.result;
        }
        MilinkProps milinkProps = null;
        try {
            if (DeviceInfo.getVersionCode(getAppContext()) >= 590000 && SDKConnection.getStatus() == 0) {
                milinkProps = SDKConnection.getService().getMilinkProps(appInfo.getAppId());
            }
        } catch (Exception e) {
            Logger.trace("getMilinkProps error");
            e.printStackTrace();
        }
        Logger.trace("getMilinkProps " + milinkProps);
        return milinkProps;
    }

    /**
     * Service accounts, or a missing adapter, exit locally on a second tap within 3 seconds: the
     * session is cleared, the holder reset and 10001 reported. A first tap only shows the hint,
     * and the callback is not called. Other accounts ask the service on a worker thread.
     */
    public void exit(Activity activity, ExitCallback callback) {
        if (PatchProxy.proxy(new Object[]{activity, callback}, this, changeQuickRedirect, false, 138, new Class[]{Activity.class, ExitCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        final ExitCallback exitCallback = (ExitCallback) CallbackProxy.wrap(callback);
        SdkAccountAdapter adapter = accountAdapter;
        if (adapter == null) {
            if (isRapidTap()) {
                loggedIn = false;
                AppInfo info = appInfo;
                if (info != null) {
                    info.setUserSession(null);
                }
                ActivityHolder.reset();
                exitCallback.onExit(10001);
                FloatWindowManager.getInstance().dismissOverlay();
            }
            return;
        }
        if (adapter.isServiceAccount()) {
            if (isRapidTap()) {
                loggedIn = false;
                AppInfo info = appInfo;
                if (info != null) {
                    info.setUserSession(null);
                }
                ActivityHolder.reset();
                exitCallback.onExit(10001);
                FloatWindowManager.getInstance().dismissOverlay();
            }
            return;
        }
        // Busy with a login or an earlier exit: the caller gets -18006 at once, the same code
        // doLogin returns.
        if (this.loginInProgress) {
            exitCallback.onExit(-18006);
            return;
        }
        this.loginInProgress = true;
        WebUrlUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 176, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // This early return happens before the try, so the finally below does not run, and
                // the flag is cleared here instead. No connection is treated as a completed exit
                // with 10001.
                if (SDKConnection.getStatus() != 0) {
                    SdkManager.this.loginInProgress = false;
                    SdkManager.loggedIn = false;
                    AppInfo info = SdkManager.appInfo;
                    if (info != null) {
                        info.setUserSession(null);
                    }
                    SdkManager.mainHandler.post(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 177, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            ActivityHolder.reset();
                            FloatWindowManager.getInstance().dismissOverlay();
                            exitCallback.onExit(10001);
                        }
                    });
                    return;
                }
                try {
                    // The status is read again, so a connection lost between the two checks takes
                    // the local-exit branch below.
                    if (SDKConnection.getStatus() == 0) {
                        final int appExit = SDKConnection.getService().appExit();
                        // The service's answer reaches the callback on the main thread 200 ms
                        // later. Only 10001 clears the login state.
                        SdkManager.mainHandler.postDelayed(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 178, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (appExit == 10001) {
                                    SdkManager.loggedIn = false;
                                    AppInfo info = SdkManager.appInfo;
                                    if (info != null) {
                                        info.setUserSession(null);
                                    }
                                    ActivityHolder.reset();
                                }
                                exitCallback.onExit(appExit);
                                // A -1 answer keeps the overlay. Every other answer dismisses it.
                                if (appExit != -1) {
                                    FloatWindowManager.getInstance().dismissOverlay();
                                }
                            }
                        }, 200L);
                    } else {
                        SdkManager.loggedIn = false;
                        AppInfo info = SdkManager.appInfo;
                        if (info != null) {
                            info.setUserSession(null);
                        }
                        SdkManager.mainHandler.post(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 179, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                ActivityHolder.reset();
                                FloatWindowManager.getInstance().dismissOverlay();
                                exitCallback.onExit(10001);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A service that died gives no answer: the game hears -1, the answer that
                    // leaves it running, and may call exit again.
                    SdkManager.mainHandler.post(() -> exitCallback.onExit(-1));
                } finally {
                    // Runs as soon as appExit returns, before the delayed callback, so a new exit
                    // or login can start during those 200 ms.
                    SdkManager.this.loginInProgress = false;
                }
            }
        });
    }

    /**
     * A manifest that turned enhancement off is overridden on the first login for the rest of the
     * process: OAID reading is allowed and the device id is refreshed. The wrapper stores the
     * achievement fuid and flushes stats on code 0 before forwarding, and it tolerates a null
     * callback.
     */
    public void login(Activity activity, final LoginCallback callback) {
        if (PatchProxy.proxy(new Object[]{activity, callback}, this, changeQuickRedirect, false, 125, new Class[]{Activity.class, LoginCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!DeviceInfo.enhanceEnabled) {
            DeviceInfo.enhanceEnabled = true;
            OneTrack.setNotAllowReadOaid(false);
            DeviceInfo.refreshDeviceId();
        }
        doLogin(activity, (LoginCallback) CallbackProxy.wrapWithTag(new LoginCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onLoginResult(int resultCode, UserSession session) {
                if (PatchProxy.proxy(new Object[]{new Integer(resultCode), session}, this, changeQuickRedirect, false, 213, new Class[]{Integer.TYPE, UserSession.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (resultCode == 0) {
                    SdkManager.this.setAchievementFuid(Long.valueOf(session.getUid()));
                    StatsHolder.getInstance().flush();
                }
                if (callback != null) {
                    callback.onLoginResult(resultCode, session);
                }
            }
        }, "login"), null);
    }

    /**
     * Checks run in order: busy, not yet agreed, no network. Each stops the login. Only the busy
     * case reports a result code (-18006). The no-network case hands the callback to NoticeHelper.
     */
    void doLogin(final Activity activity, LoginCallback callback, final String extra) {
        if (PatchProxy.proxy(new Object[]{activity, callback, extra}, this, changeQuickRedirect, false, 126, new Class[]{Activity.class, LoginCallback.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.verbose(TAG, "start_login");
        // Set before the checks, so even a refused login updates the holder's current activity.
        ActivityHolder.setCurrentActivity(activity);
        if (this.loginInProgress) {
            Logger.verbose(TAG, "last_login_not_finished");
            callback.onLoginResult(-18006, null);
        } else if (!this.agreed) {
            showPrivacyDialog(activity);
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            Logger.verbose(TAG, "network not enabled");
            try {
                EventReporter.report(new Event.EventBuilder().setId(2341).build());
            } catch (Exception e) {
            }
            NoticeHelper.showNetworkError(activity, callback);
        } else {
            this.loginInProgress = true;
            currentActivity = activity;
            loginCallback = callback;
            WebUrlUtils.getExecutor().submit(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 214, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    try {
                        FloatWindowManager.getInstance().dismissOverlay();
                    } catch (Exception e) {
                        Logger.error(SdkManager.TAG, "miLogin_dismissOverlay_fail_ex:" + Logger.getStackTrace(e));
                    }
                    // Wait until the background initialization started by onUserAgreed has finished.
                    if (SdkManager.this.agreedLatch.getCount() != 0L) {
                        while (true) {
                            try {
                                // Waits in 100 ms slices with 50 ms pauses. An interrupt is
                                // printed and the wait starts again, so the worker leaves only
                                // when the latch opens. Since agreed is true here, onUserAgreed's
                                // task has been queued to open it.
                                while (!SdkManager.this.agreedLatch.await(100L, TimeUnit.MILLISECONDS)) {
                                    Thread.sleep(50L);
                                }
                                break;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The flag set above stays true after this call. This class clears it on the
                    // login path only through setLoginInProgressFlag.
                    SdkManager.resumeLogin(extra);
                }
            });
        }
    }

    public void showNetworkError() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 113, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Sends code 1, which mainHandler turns into the network-error toast on the main thread.
        Handler handler = mainHandler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void onUserAgreed(final Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 118, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Calls after the first return at once, so the background initialization runs at most once
        // per instance.
        if (this.agreed) {
            Logger.debug(TAG, "dispatchedAgreementResult = true");
            return;
        }
        Log.e(TAG, "call onUserAgreed");
        this.agreed = true;
        // Manifest parsing comes before saving consent, so a manifest that throws leaves no stored
        // consent behind.
        loadAppConfig(context);
        saveAcceptedPrivacy(context);
        ThreadPools.getInstance().getExecutor().execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 201, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Any Throwable in these steps skips the rest of them but is only logged, so the
                // latch below still opens and waiting logins go ahead.
                try {
                    SdkManager.this.clearCaches();
                    TrackerHolder.getInstance().init(context, SdkManager.appInfo.getAppId(), "SDK_MI_SP_3.4.3");
                    DeviceInfo.loadDeviceInfo(context);
                    EventReporter.initReporter(SdkManager.appContext, SdkManager.appInfo.getAppId(), "mioauthjar", "SDK_MI_SP_3.4.3", 3040300, "mioauthjarbase");
                    SdkManager.this.reportStartup();
                    // Initialized before setupAccountChannels, whose openAppForInit path checks
                    // this connection.
                    SDKConnection.getInstance().initialize(SdkManager.appContext, SdkManager.appInfo, 3040300, LoginDialogHelper.getInstance());
                    try {
                        // A failed file copy is printed and does not stop the remaining steps.
                        FileCopier.copy(SdkManager.appContext, new File(SdkManager.appContext.getFilesDir(), "xiaomi.cfg"));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    SdkFileUtils.clearStaleFiles(SdkManager.appContext);
                    RequestInfo requestInfo = new RequestInfo(SdkManager.appInfo);
                    Tracker.getInstance().init(context, requestInfo);
                    CrashReporter.init(SdkManager.appContext);
                    int sdkInt = Build.VERSION.SDK_INT;
                    // The patch initializer is skipped on API 24 and 25.
                    if (!(sdkInt == 24 || sdkInt == 25)) {
                        Logger.debug(SdkManager.TAG, "init hotpatch");
                        PatchInitializer.initPatch(context, SdkManager.appInfo.getAppId());
                    }
                    SdkManager.setupAccountChannels();
                    // Uses the device fields filled by DeviceInfo.loadDeviceInfo a few steps
                    // earlier.
                    ActivityHolder.setDeviceConfig(new DeviceConfig(DeviceInfo.deviceId, DeviceInfo.oaid, DeviceInfo.getImei(), IdProvider.getId(), DeviceInfo.androidId));
                    ActivityHolder.setAppConfig(new AppConfig(SdkManager.appInfo.getAppId(), SdkManager.getAppContext().getPackageName(), false, false));
                    // A failure while queueing the init tasks is printed, and the remaining steps
                    // still run.
                    try {
                        SdkManager.this.startInitTasks(SdkManager.appContext, SdkManager.appInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SdkManager.flushStats();
                    FloatController.init(SdkManager.appContext, new RequestInfo(SdkManager.appInfo));
                    // Read after FloatController.init, so it reflects the freshly initialized
                    // state.
                    if (FloatController.showOnTop) {
                        TrackEvent build = new TrackEvent.Builder().setPage("force_service_float").setAction("service_float").build();
                        EventReporter.reportTrack(build);
                        Log.i("float", "show top");
                    }
                    NoticeManager.getInstance().showNotice(SdkManager.appContext, new NoticeDialogListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onDismiss(NoticeResult noticeResult, boolean notRemind) {
                            if (PatchProxy.proxy(new Object[]{noticeResult, new Byte(notRemind ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 205, new Class[]{NoticeResult.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                                return;
                            }
                            TrackEvent build = new TrackEvent.Builder().setPage("init_notice_view").setContent(noticeResult.getNoticeId()).setAction(notRemind ? "notice_close_not_remind" : "notice_close_remind").build();
                            EventReporter.reportTrack(build);
                            int noticeType = NoticeHelper.getNoticeType(noticeResult);
                            int eventId = -1;
                            // Notice types map to event ids by family: type 0 gives 202, type 1
                            // gives 212, type 2 gives 222. A type outside 0 to 2 but above -1
                            // reports -1. A type of -1 reports nothing.
                            if (noticeType > -1) {
                                if (noticeType == 0) {
                                    eventId = 202;
                                } else if (noticeType == 2) {
                                    eventId = 222;
                                } else if (noticeType == 1) {
                                    eventId = 212;
                                }
                                EventReporter.report(new Event.EventBuilder().setId(eventId).setMessage(noticeResult.getNoticeId()).build());
                            }
                        }

                        @Override
                        public void onShow(NoticeResult noticeResult) {
                            if (PatchProxy.proxy(new Object[]{noticeResult}, this, changeQuickRedirect, false, 203, new Class[]{NoticeResult.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            String action = null;
                            int eventId = -1;
                            int noticeType = NoticeHelper.getNoticeType(noticeResult);
                            Logger.debug(SdkManager.TAG, "onShow " + noticeResult);
                            // Shows are reported as 200, 210 or 220 with the action names text,
                            // image or scheme. An unknown type still reports, with id -1 and a
                            // null action.
                            if (noticeType == 0) {
                                eventId = 200;
                                action = "notice_text";
                            } else if (noticeType == 1) {
                                eventId = 210;
                                action = "notice_image";
                            } else if (noticeType == 2) {
                                eventId = 220;
                                action = "notice_scheme";
                            }
                            TrackEvent build = new TrackEvent.Builder().setPage("init_notice_view").setContent(noticeResult.getNoticeId()).setAction(action).build();
                            EventReporter.reportTrack(build);
                            EventReporter.report(new Event.EventBuilder().setId(eventId).setMessage(noticeResult.getNoticeId()).build());
                        }

                        @Override
                        public void onConfirm(NoticeResult noticeResult, boolean notRemind) {
                            if (PatchProxy.proxy(new Object[]{noticeResult, new Byte(notRemind ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 202, new Class[]{NoticeResult.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                                return;
                            }
                            TrackEvent build = new TrackEvent.Builder().setPage("init_notice_view").setContent(noticeResult.getNoticeId()).setAction(notRemind ? "notice_close_not_remind" : "notice_close_remind").build();
                            EventReporter.reportTrack(build);
                            int eventId = -1;
                            int noticeType = NoticeHelper.getNoticeType(noticeResult);
                            // Confirms use the x1 ids: 201, 211 and 221.
                            if (noticeType > -1) {
                                if (noticeType == 0) {
                                    eventId = 201;
                                } else if (noticeType == 2) {
                                    eventId = 221;
                                } else if (noticeType == 1) {
                                    eventId = 211;
                                }
                                EventReporter.report(new Event.EventBuilder().setId(eventId).setMessage(noticeResult.getNoticeId()).build());
                            }
                        }

                        @Override
                        public void onSkip(NoticeResult noticeResult) {
                            if (PatchProxy.proxy(new Object[]{noticeResult}, this, changeQuickRedirect, false, 204, new Class[]{NoticeResult.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            TrackEvent build = new TrackEvent.Builder().setPage("init_notice_view").setContent(noticeResult.getNoticeId()).setAction("notice_skip_btn").build();
                            EventReporter.reportTrack(build);
                            int noticeType = NoticeHelper.getNoticeType(noticeResult);
                            if (noticeType > -1) {
                                int eventId = -1;
                                // Only image and scheme notices have a skip id (213 and 223). A
                                // text notice skip therefore reports id -1.
                                if (noticeType == 2) {
                                    eventId = 223;
                                } else if (noticeType == 1) {
                                    eventId = 213;
                                }
                                EventReporter.report(new Event.EventBuilder().setId(eventId).setMessage(noticeResult.getNoticeId()).build());
                            }
                        }
                    });
                    // The fault check runs after the notice display has been started. A code-0
                    // fault reply opens the fault screen instead of requesting notices.
                    SdkManager.this.fetchFaultInfo(SdkManager.appInfo);
                    PageStateManager.getInstance().setPageContext(context);
                    FloatWindowManager.getInstance().init(context);
                    PageRouter.getInstance().init(context);
                    // Registered after the page state context, float window and router are
                    // initialized, because its callbacks use all three.
                    SdkManager.this.registerFloatListener(context);
                    LogManager.getInstance().setEnabled(true);
                    Logger.error(SdkManager.TAG, "end onUserAgreed");
                    SdkManager.this.initAchievement(SdkManager.appContext, SdkManager.appInfo);
                } catch (Throwable t) {
                    Logger.error(SdkManager.TAG, "onUserAgreed error" + Logger.getStackTrace(t));
                }
                // Outside the try, so the latch opens even after a failed step, and waiting login
                // workers go on to resumeLogin.
                SdkManager.this.agreedLatch.countDown();
            }
        });
    }
}
