/*
 * Stand-in for the game service app installed on the phone: its binder answers IGameCenterSDK for
 * one signed-in account (a numeric fuid and a session token per app id), keeps the anti switches and the
 * init reports it was given, answers appExit with 10001, and pushes an anti-addiction message to
 * the SDK when asked to. install() puts its package on the Robolectric device, bindable.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import com.xiaomi.gamecenter.sdk.IGameCenterSDK;
import com.xiaomi.gamecenter.sdk.PlatformHooks;
import com.xiaomi.gamecenter.sdk.SDKConnection;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import milink.MilinkProps;
import model.AppInfo;

public class ServiceApp implements IGameCenterSDK {
    /**
     * "anti:" or "heartBeat:" and the package, to the disable flag last given.
     */
    public final Map<String, Boolean> antiSwitches = new ConcurrentHashMap<>();
    public final List<String> initReports = new CopyOnWriteArrayList<>();
    /**
     * While false, no account is signed in and getFuid answers null.
     */
    public volatile boolean signedIn = true;
    private final String account;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Binder binder = new Binder();
    private volatile PlatformHooks.Callback antiListener;

    public ServiceApp(String account) {
        this.account = account;
        this.binder.attachInterface(this, DESCRIPTOR);
    }

    public void install(Application application, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = SDKConnection.SERVICE_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SDKConnection.SERVICE_PACKAGE;
        info.setLongVersionCode(versionCode);
        shadowOf(application.getPackageManager()).installPackage(info);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(SDKConnection.SERVICE_PACKAGE, "GameService"), this.binder);
    }

    /**
     * Pushes an anti-addiction message as the service does once the SDK is connected.
     */
    public void pushAnti(String message) {
        this.antiListener.startAntiByService(message);
    }

    @Override
    public void disableAnti(String packageName, boolean disable) {
        this.antiSwitches.put("anti:" + packageName, disable);
    }

    @Override
    public void disableHeartBeatReport(String packageName, boolean disable) {
        this.antiSwitches.put("heartBeat:" + packageName, disable);
    }

    @Override
    public void openAppReportForInit(AppInfo info, String packageName) {
        this.initReports.add(info.getAppId() + "@" + packageName);
    }

    @Override
    public String getFuid(String appId) {
        return this.signedIn ? String.valueOf((this.account + "/" + appId).hashCode() & Integer.MAX_VALUE) : null;
    }

    @Override
    public MilinkProps getMilinkProps(String appId) {
        return this.signedIn ? new MilinkProps(this.tokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString())) : null;
    }

    @Override
    public int appExit() {
        return 10001;
    }

    @Override
    public void setAntiListener(PlatformHooks.Callback listener) {
        this.antiListener = listener;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
