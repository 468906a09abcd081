/*
 * Shows the login time-out and login failure dialogs on whichever activity ActivityHolder reports
 * as current, and reacts to game-center connection callbacks. Session time-out builds or re-shows
 * one time-out dialog cached per owner activity, and session end dismisses that cached dialog.
 * Login failure and upgrade-required each build a fresh dialog whose buttons restart the app or
 * open a web page. On connection, the anti flag from SDKConfig is forwarded to the service in a
 * form that depends on the service version code. That step reads appContext, so attachContext must
 * run first; otherwise the resulting exception is caught and only logged.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.FloatWindowManager;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import anti.AntiState;
import antiaddiction.ActivityHolder;
import core.SDKConfig;
import model.AppInfo;
import tracking.Event;
import tracking.EventReporter;
import resources.StringResources;

public class LoginDialogHelper implements SDKConnection.GameConnectionListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Eager singleton; the private constructor below keeps it the only instance, so the dialog and
     * context fields are shared by every caller.
     */
    private static final LoginDialogHelper instance = new LoginDialogHelper();
    /**
     * Holds only the time-out dialog. Failure dialogs are never stored here, so nothing in this
     * class can dismiss them later.
     */
    private AlertDialog alertDialog;
    /**
     * Application context, not an activity, so the singleton does not keep an activity alive. It
     * stays null until attachContext runs.
     */
    private Context appContext;

    public static LoginDialogHelper getInstance() {
        return instance;
    }

    private LoginDialogHelper() {
    }

    /**
     * Every method here first asks PatchProxy, and returns early when the result is supported.
     * This method clears the login-in-progress flag, relaunches the app's launcher activity, then
     * dismisses the dialog and resets the float window and login state.
     */
    private static void restartApp(Context context, AlertDialog dialog, View view) {
        if (PatchProxy.proxy(new Object[]{context, dialog, view}, null, changeQuickRedirect, true, 310, new Class[]{Context.class, AlertDialog.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        // A failure to clear the flag is printed but does not stop the restart.
        try {
            SdkManager.getInstance().setLoginInProgressFlag(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getLaunchIntentForPackage returns null for a package without a launcher activity. Then
        // no relaunch happens, but the dialog is still dismissed below.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntentForPackage != null) {
            // CLEAR_TOP finishes any activities above an existing launcher activity in the task
            // instead of stacking a new copy on top.
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (ActivityHolder.getCurrentActivity() != null) {
                ActivityHolder.getCurrentActivity().startActivity(launchIntentForPackage);
            }
        }
        dialog.dismiss();
        FloatWindowManager.getInstance().reset();
        SdkManager.loggedIn = false;
    }

    private static void openInBrowser(Context context, View view) {
        if (PatchProxy.proxy(new Object[]{context, view}, null, changeQuickRedirect, true, 309, new Class[]{Context.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Reports event 2206 before the intent is resolved, so the event is counted even when no
        // browser can open the page.
        EventReporter.report(new Event.Builder().setCode(2206).build());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebUrlUtils.urlPrefix + WebUrlUtils.getUrlParams(context)));
        // NEW_TASK lets the intent start from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids an ActivityNotFoundException on devices with no
        // handler; the user gets a toast instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "需要浏览器才能打开链接", 0).show();
        }
    }

    private void showTimeOutDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 306, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The flag is cleared before any activity check, so it is reset even when no dialog can be
        // shown.
        SdkManager.getInstance().setLoginInProgressFlag(false);
        AlertDialog currentDialog = this.alertDialog;
        // The dialog is built once per activity and stored. Later time-outs on that activity only
        // show it again, and only if it was dismissed; another current activity gets a new one.
        if (currentDialog == null || currentDialog.getOwnerActivity() != ActivityHolder.getCurrentActivity()) {
            Logger.print("show time out alert dialog");
            // With no current activity nothing is built and the stored dialog stays unchanged.
            if (ActivityHolder.getCurrentActivity() == null) {
                return;
            }
            final Context activityContext = ActivityHolder.getCurrentActivity();
            final AlertDialog dialog = new AlertDialog.Builder(activityContext).create();
            // The owner activity set here is what the reuse check above compares against on the
            // next time-out.
            dialog.setOwnerActivity((Activity) activityContext);
            View contentView = LayoutInflater.from(activityContext).inflate(ResourceUtils.getLayoutId(activityContext, "mio_dialog_login_time_out"), null);
            Button closeButton = contentView.findViewById(ResourceUtils.getId(activityContext, "btn_close"));
            Button leftButton = contentView.findViewById(ResourceUtils.getId(activityContext, "btn_left"));
            Button rightButton = contentView.findViewById(ResourceUtils.getId(activityContext, "btn_right"));
            TextView infoText = contentView.findViewById(ResourceUtils.getId(activityContext, "tv_info"));
            // When an upgrade is needed, the info text changes and the right button is hidden. Its
            // click listener is still attached below.
            if (DeviceInfo.needsUpgrade(activityContext)) {
                if (infoText != null) {
                    infoText.setText(StringResources.getString(activityContext, "failure_dialog_content_upgrade"));
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.GONE);
                }
            }
            // Stored before show() so that a later dismissLoginDialog can reach it.
            this.alertDialog = dialog;
            dialog.show();
            // The content is set on the window after show(), because the dialog installs its own
            // layout when first shown and would replace a view set earlier.
            dialog.getWindow().setContentView(contentView);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Back key and outside touches are ignored, so only the buttons close the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (!PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 311, new Class[]{View.class}, Void.TYPE).isSupported) {
                        // Dismissing keeps the instance in alertDialog; the next time-out on the
                        // same activity re-shows it instead of building a new one.
                        dialog.dismiss();
                    }
                }
            });
            leftButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (!PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 312, new Class[]{View.class}, Void.TYPE).isSupported) {
                        dialog.dismiss();
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (!PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 313, new Class[]{View.class}, Void.TYPE).isSupported) {
                        // Does the same as openInBrowser, bound to this dialog's activity context:
                        // it reports 2206, opens the URL, or shows a toast when no browser
                        // resolves.
                        EventReporter.report(new Event.Builder().setCode(2206).build());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebUrlUtils.urlPrefix + WebUrlUtils.getUrlParams(activityContext)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent.resolveActivity(activityContext.getPackageManager()) != null) {
                            activityContext.startActivity(intent);
                        } else {
                            Toast.makeText(activityContext, "需要浏览器才能打开链接", 0).show();
                        }
                    }
                }
            });
        } else if (!currentDialog.isShowing()) {
            // Same owner activity and not showing: the cached dialog reappears. If it is already
            // showing, nothing happens.
            this.alertDialog.show();
        }
    }

    @Override
    public void onLoginUpgradeRequired() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 303, new Class[0], Void.TYPE).isSupported) {
            // Any Throwable from building the dialog is swallowed, so the caller of this callback
            // never sees it. The next three callbacks follow the same pattern.
            try {
                showLoginFailureDialog(true);
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public void onLoginFailed() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 304, new Class[0], Void.TYPE).isSupported) {
            try {
                showLoginFailureDialog(false);
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public void onSessionTimeout() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 301, new Class[0], Void.TYPE).isSupported) {
            try {
                showTimeOutDialog();
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public void onSessionEnd() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 302, new Class[0], Void.TYPE).isSupported) {
            try {
                dismissLoginDialog();
            } catch (Throwable unused) {
            }
        }
    }

    public void attachContext(Context context) {
        if (!PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 299, new Class[]{Context.class}, Void.TYPE).isSupported) {
            // Only the application context is kept, whatever kind of context is passed in.
            this.appContext = context.getApplicationContext();
        }
    }

    @Override
    public void onSdkConnected(IGameCenterSDK iGameCenterSDK) {
        if (!PatchProxy.proxy(new Object[]{iGameCenterSDK}, this, changeQuickRedirect, false, 300, new Class[]{IGameCenterSDK.class}, Void.TYPE).isSupported) {
            // Runs on every connection, so the anti settings are pushed again after each
            // reconnect.
            disableAntiService(iGameCenterSDK);
        }
    }

    public void disableAntiService(IGameCenterSDK iGameCenterSDK) {
        // A null service makes this a no-op.
        if (!PatchProxy.proxy(new Object[]{iGameCenterSDK}, this, changeQuickRedirect, false, 305, new Class[]{IGameCenterSDK.class}, Void.TYPE).isSupported && iGameCenterSDK != null) {
            try {
                Logger.print("disable service anti " + SDKConfig.antiEnabled);
                // A value of 0 or less means the version is not yet known. It is read once through
                // appContext and cached in the static field for later calls.
                if (AppInfo.serviceVersionCode <= 0) {
                    AppInfo.serviceVersionCode = DeviceInfo.getVersionCode(this.appContext);
                }
                String packageName = this.appContext.getPackageName();
                // Newer services take the anti flag directly; heart beat control needs 7000500 or later
                if (AppInfo.serviceVersionCode > 6010100L) {
                    iGameCenterSDK.disableAnti(packageName, !SDKConfig.antiEnabled);
                    if (AppInfo.serviceVersionCode >= 7000500) {
                        if (!SDKConfig.antiEnabled) {
                            AntiState.enabled = false;
                        }
                        iGameCenterSDK.disableHeartBeatReport(packageName, !SDKConfig.antiEnabled);
                    }
                } else if (SDKConfig.antiEnabled) {
                    iGameCenterSDK.disableAnti(packageName, false);
                    if (AppInfo.serviceVersionCode >= 7000500) {
                        iGameCenterSDK.disableHeartBeatReport(packageName, false);
                    }
                } else {
                    // At version 6010100 or below with anti off, the service is not called; only
                    // the local AntiState is switched off.
                    AntiState.enabled = false;
                }
            } catch (Throwable unused) {
                // A null appContext or a failing service call ends up here and is only logged.
                Logger.print("disable anti error");
            }
        }
    }

    public void showLoginFailureDialog(final boolean upgrade) {
        // The boolean is passed to PatchProxy as a byte, 1 or 0.
        if (!PatchProxy.proxy(new Object[]{Byte.valueOf(upgrade ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 308, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            // Reports 2311 for upgrade and 2312 otherwise. This happens before the activity check,
            // so the event is counted even when no dialog appears.
            EventReporter.report(new Event.Builder().setCode(upgrade ? 2311 : 2312).build());
            if (ActivityHolder.getCurrentActivity() == null) {
                return;
            }
            final Context activityContext = ActivityHolder.getCurrentActivity();
            // A new dialog is built on every call and is not stored, so repeated failures can
            // stack several dialogs.
            final AlertDialog dialog = new AlertDialog.Builder(activityContext).create();
            View contentView = LayoutInflater.from(activityContext).inflate(ResourceUtils.getLayoutId(activityContext, "mio_dialog_login_failure"), null);
            Button leftButton = contentView.findViewById(ResourceUtils.getId(activityContext, "btn_left"));
            Button rightButton = contentView.findViewById(ResourceUtils.getId(activityContext, "btn_right"));
            TextView infoText = contentView.findViewById(ResourceUtils.getId(activityContext, "tv_info"));
            TextView titleText = contentView.findViewById(ResourceUtils.getId(activityContext, "tv_title"));
            // Only when an upgrade is needed: the content text depends on the upgrade flag, the
            // title changes only for the non-upgrade case, the right button is hidden and the left
            // one is relabeled.
            if (DeviceInfo.needsUpgrade(activityContext)) {
                if (infoText != null) {
                    infoText.setText(StringResources.getString(activityContext, upgrade ? "failure_dialog_content_upgrade" : "failure_dialog_unknown_content"));
                }
                if (titleText != null && !upgrade) {
                    titleText.setText(StringResources.getString(activityContext, "failure_dialog_unknown_title"));
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.GONE);
                }
                if (leftButton != null) {
                    leftButton.setText(StringResources.getString(activityContext, "failure_dialog_confirm_button"));
                }
            }
            dialog.show();
            dialog.getWindow().setContentView(contentView);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // As with the time-out dialog, only the buttons can close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (leftButton != null) {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The left button relaunches the app and dismisses this dialog.
                        LoginDialogHelper.restartApp(activityContext, dialog, view);
                    }
                });
            }
            if (rightButton != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The right button only opens the page; the dialog stays up.
                        LoginDialogHelper.openInBrowser(activityContext, view);
                    }
                });
            }
        }
    }

    /**
     * Closes only the stored time-out dialog and keeps the reference, so the next time-out on the
     * same activity shows the same instance again. Login failure dialogs are not reached from here.
     */
    public void dismissLoginDialog() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 307, new Class[0], Void.TYPE).isSupported) {
            AlertDialog currentDialog = this.alertDialog;
            // The isShowing check skips dismissing a dialog that is already closed, and any error
            // from dismiss is swallowed.
            if (currentDialog != null && currentDialog.isShowing()) {
                try {
                    this.alertDialog.dismiss();
                } catch (Throwable unused) {
                }
            }
        }
    }
}
