/*
 * Fetches notices on a worker thread, drops the ones muted in shared preferences, and queues the
 * rest. Showing happens on the main thread: showNext takes one notice from the queue, builds a
 * dialog on the holder's current activity, and each button calls close, which clears the showing
 * flag and posts showNext for the next notice. The queue and the flag are guarded by the
 * instance's monitor, because fetching and showing run on different threads.
 */
package notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.protocol.result.NoticeResult;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import antiaddiction.ActivityHolder;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Queue;

import model.RequestInfo;

import noticeview.NoticeDialogListener;

import org.json.JSONArray;

/**
 * Fetches the app's notices and shows them one at a time on the current activity. A notice closed
 * with 'not remind' is not shown again.
 */
public class NoticeManager {
    private static final String TAG = Logger.TAG_PREFIX + ".NoticeManager";
    private static final NoticeManager instance = new NoticeManager();
    /**
     * Main-looper handler, since showNext inflates and shows views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Queue<NoticeResult> pending = new ArrayDeque<>();
    private NoticeDialogListener listener;
    /**
     * True while a dialog is up; keeps the display to one notice at a time.
     */
    private boolean showing;

    public static NoticeManager getInstance() {
        return instance;
    }

    /**
     * Only stores the listener. Notices are shown once showNext is posted, so a request that ran
     * before any listener was set waits for a later requestNotice or close.
     */
    public void showNotice(Context context, NoticeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Blocking; call it from the pool.
     */
    public void requestNotice(Context context, NoticeRequestCallback callback) {
        try {
            // A reply without a notices array throws and ends in onError with nothing queued.
            JSONArray notices = WebUrlUtils.post("/notice", new RequestInfo(SdkManager.appInfo).toJson()).getJSONArray("notices");
            SharedPreferences muted = preferences(context);
            synchronized (this) {
                for (int i = 0; i < notices.length(); i++) {
                    NoticeResult notice = new NoticeResult(notices.getJSONObject(i));
                    // Muted notices are stored as a true boolean under their notice id.
                    if (!muted.getBoolean(notice.getNoticeId(), false)) {
                        this.pending.add(notice);
                    }
                }
            }
            // Posted rather than called, because this method runs on a worker thread.
            this.mainHandler.post(this::showNext);
            // Success means notices were queued, not that any was shown.
            callback.onSuccess();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null".
            callback.onError(String.valueOf(e.getMessage()));
        }
    }

    private static SharedPreferences preferences(Context context) {
        // Mode 0 is private to the app.
        return context.getSharedPreferences("mio_notice_not_remind", 0);
    }

    private synchronized void showNext() {
        Activity activity = ActivityHolder.getCurrentActivity();
        // Returns without a retry; nothing is removed from the queue in this case.
        if (this.showing || this.pending.isEmpty() || this.listener == null || activity == null) {
            return;
        }
        this.showing = true;
        final NoticeResult notice = this.pending.poll();
        // Captured so that a later showNotice does not change where this dialog's clicks are
        // reported.
        final NoticeDialogListener listener = this.listener;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "mio_dialog_notice"), null);
        ((TextView) view.findViewById(ResourceUtils.getId(activity, "tv_title"))).setText(notice.getTitle());
        ((TextView) view.findViewById(ResourceUtils.getId(activity, "tv_content"))).setText(notice.getContent());
        final CheckBox notRemind = view.findViewById(ResourceUtils.getId(activity, "cb_not_remind"));
        ImageView image = view.findViewById(ResourceUtils.getId(activity, "iv_image"));
        View skip = view.findViewById(ResourceUtils.getId(activity, "btn_skip"));
        // Type 1 shows the image and skip; type 2 shows skip and opens its scheme on confirm; any
        // other type shows neither.
        int type = notice.getType();
        image.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        skip.setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);
        if (type == 1 && notice.getImageUrl() != null) {
            loadImage(image, notice.getImageUrl());
        }
        // Not cancelable: back or outside taps cannot dismiss it, so only the buttons run close
        // and reset the showing flag.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        // The application context outlives the activity and is used for preferences and launching;
        // starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        final Context appContext = activity.getApplicationContext();
        view.findViewById(ResourceUtils.getId(activity, "btn_confirm")).setOnClickListener(v -> {
            // Close runs before the listener, so the mute is saved and the next notice is posted
            // even if the listener throws.
            close(appContext, dialog, notice, notRemind.isChecked());
            listener.onConfirm(notice, notRemind.isChecked());
            if (notice.getType() == 2 && notice.getScheme() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getScheme())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    appContext.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, "no app for " + notice.getScheme());
                }
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "btn_close")).setOnClickListener(v -> {
            close(appContext, dialog, notice, notRemind.isChecked());
            listener.onDismiss(notice, notRemind.isChecked());
        });
        skip.setOnClickListener(v -> {
            // Skip never mutes, whatever the checkbox shows.
            close(appContext, dialog, notice, false);
            listener.onSkip(notice);
        });
        dialog.show();
        listener.onShow(notice);
    }

    /**
     * apply writes the mute in the background; showNext is posted, not called, so the dismissal
     * finishes before the next dialog is built.
     */
    private void close(Context context, AlertDialog dialog, NoticeResult notice, boolean notRemind) {
        if (notRemind) {
            preferences(context).edit().putBoolean(notice.getNoticeId(), true).apply();
        }
        dialog.dismiss();
        synchronized (this) {
            this.showing = false;
        }
        this.mainHandler.post(this::showNext);
    }

    /**
     * Downloads on the WebUrlUtils executor and sets the bitmap through image.post on the UI
     * thread; bytes that don't decode give a null bitmap, which leaves the view empty.
     */
    private void loadImage(final ImageView image, final String url) {
        WebUrlUtils.getExecutor().submit(() -> {
            try {
                byte[] bytes = WebUrlUtils.readAll(new URL(url).openStream());
                image.post(() -> image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
            } catch (Exception e) {
                Logger.error(TAG, "image failed " + e);
            }
        });
    }
}
