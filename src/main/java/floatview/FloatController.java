/*
 * Keeps one page dialog at a time. openWebPage builds a WebView on the main thread and gives it a
 * bridge named MiGameSDK, whose postEvent turns each JSON string into a PageEvent for
 * PageStateManager. The dialog's show and dismiss report onPageOpen and onPageClose. onPageClosed
 * then drops the dialog and destroys its WebView. init only reads showOnTop from the saved init
 * answer.
 */
package floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.ConfigStorage;

import model.RequestInfo;

import org.json.JSONObject;

import page.PageEvent;
import page.PageStateManager;

/**
 * Shows the SDK's web pages in a dialog. Showing and closing a page, and the events the page
 * posts through window.MiGameSDK.postEvent(json), go to PageStateManager.
 */
public final class FloatController {
    private static final String TAG = Logger.TAG_PREFIX + ".FloatController";
    /**
     * Whether the server asks for the float on top of the game, from the saved init answer.
     */
    public static boolean showOnTop;
    private static Dialog dialog;

    private FloatController() {
    }

    public static void init(Context context, RequestInfo info) {
        JSONObject saved = ConfigStorage.getInitResult(info.getAppId());
        // With no saved answer, or no showOnTop key in it, the flag stays false.
        showOnTop = saved != null && saved.optBoolean("showOnTop");
    }

    /**
     * After a page closed: releases its web view.
     */
    public static void onPageClosed(Context context) {
        // The field is cleared first, so a second call finds null and does nothing.
        Dialog closed = dialog;
        dialog = null;
        if (closed != null) {
            closed.dismiss();
            ((WebView) closed.findViewById(android.R.id.primary)).destroy();
        }
    }

    public static void openWebPage(final Context context, final String url, final String title) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Logger.debug(TAG, "open " + url);
            // The open page is dismissed, which fires its dismiss listener and so onPageClose,
            // before the new dialog replaces it.
            if (dialog != null) {
                dialog.dismiss();
            }
            WebView webView = new WebView(context);
            // This id is how onPageClosed finds the WebView again to destroy it.
            webView.setId(android.R.id.primary);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void postEvent(String json) {
                    try {
                        PageStateManager.getInstance().onEvent(new PageEvent(new JSONObject(json)));
                    } catch (Exception e) {
                        Logger.error(TAG, "bad page event " + json);
                    }
                }
            }, "MiGameSDK");
            webView.loadUrl(url);
            Dialog page = new Dialog(context);
            page.setTitle(title);
            page.setContentView(webView);
            page.setOnShowListener(shown -> PageStateManager.getInstance().onPageOpen());
            page.setOnDismissListener(closed -> PageStateManager.getInstance().onPageClose());
            dialog = page;
            page.show();
        });
    }
}
