package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.protocol.result.SdkInitResult;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

/**
 * Stops the game with the server's crash notice: its one button closes the game, and back does
 * not leave it.
 */
public class ForceInterceptActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "mio_force_intercept"));
        SdkInitResult.CrashNotice notice = (SdkInitResult.CrashNotice) getIntent().getSerializableExtra("crashNotice");
        if (notice != null) {
            ((TextView) findViewById(ResourceUtils.getId(this, "tv_title"))).setText(notice.getTitle());
            ((TextView) findViewById(ResourceUtils.getId(this, "tv_message"))).setText(notice.getMessage());
        }
        findViewById(ResourceUtils.getId(this, "btn_exit")).setOnClickListener(view -> finishAffinity());
    }

    @Override
    public void onBackPressed() {
        // The notice stays until the player closes the game.
    }
}
