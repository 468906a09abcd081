/*
 * Displays the FaultInfo passed in the intent extra faultInfo in the mio_fault_notice layout,
 * looking up every view id by name through ResourceUtils.
 */
package com.xiaomi.gamecenter.sdk.ui.fault;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import fault.FaultInfo;

/**
 * Shows the service fault the server announced; its button closes the screen.
 */
public class ViewFaultNoticeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "mio_fault_notice"));
        FaultInfo info = (FaultInfo) getIntent().getSerializableExtra("faultInfo");
        // Without the extra, the layout keeps its own texts, and the close button still works.
        if (info != null) {
            ((TextView) findViewById(ResourceUtils.getId(this, "tv_title"))).setText(info.getTitle());
            ((TextView) findViewById(ResourceUtils.getId(this, "tv_message"))).setText(info.getMessage());
        }
        findViewById(ResourceUtils.getId(this, "btn_close")).setOnClickListener(view -> finish());
    }
}
