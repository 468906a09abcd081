package com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import floatview.AppConfigStore;

import java.lang.ref.WeakReference;

import page.PageRouter;

/**
 * One small floating button on the resumed activity's content view, shown only while the server's
 * display-toolbar flag is on and the last page event asked for it. Tapping it opens the page that
 * PageRouter holds. Every call may come from any thread; the views change on the main thread.
 */
public class FloatWindowManager {
    private static final FloatWindowManager instance = new FloatWindowManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private ImageView button;
    private boolean floating = true;

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        onMain(() -> this.context = context.getApplicationContext());
    }

    public void attachActivity(Activity activity) {
        onMain(() -> {
            this.activity = new WeakReference<>(activity);
            resume();
        });
    }

    /**
     * Puts the button back on the attached activity, as the flags allow.
     */
    public void resume() {
        onMain(() -> {
            Activity current = this.activity.get();
            if (this.context == null || current == null || !AppConfigStore.getInstance().isDisplayToolBar()) {
                return;
            }
            if (this.button == null) {
                this.button = new ImageView(current.getApplicationContext());
                this.button.setImageResource(ResourceUtils.getDrawableId(current, "mio_float_button"));
                this.button.setContentDescription("float");
                this.button.setOnClickListener(view -> PageRouter.getInstance().open());
            }
            ViewGroup content = current.findViewById(android.R.id.content);
            if (this.button.getParent() != content) {
                removeButton();
                int size = (int) (48 * current.getResources().getDisplayMetrics().density);
                content.addView(this.button, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
            }
            this.button.setVisibility(this.floating ? View.VISIBLE : View.GONE);
        });
    }

    public void show() {
        resume();
    }

    public void showFloat() {
        onMain(() -> {
            this.floating = true;
            resume();
        });
    }

    public void hideFloat() {
        onMain(() -> {
            this.floating = false;
            if (this.button != null) {
                this.button.setVisibility(View.GONE);
            }
        });
    }

    public void onPageClose() {
        resume();
    }

    /**
     * Takes the button off while the SDK's own screens are in front.
     */
    public void dismissOverlay() {
        onMain(this::removeButton);
    }

    public void destroy() {
        onMain(() -> {
            removeButton();
            this.button = null;
            this.activity = new WeakReference<>(null);
        });
    }

    /**
     * Back to the state after init: no button, and the float allowed again.
     */
    public void reset() {
        onMain(() -> {
            removeButton();
            this.floating = true;
        });
    }

    private void removeButton() {
        if (this.button != null && this.button.getParent() != null) {
            ((ViewGroup) this.button.getParent()).removeView(this.button);
        }
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            this.mainHandler.post(runnable);
        }
    }
}
