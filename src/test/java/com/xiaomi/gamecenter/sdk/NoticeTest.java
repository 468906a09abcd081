/*
 * Notice tests: after consent, the server's notices open one dialog at a time. The test waits for
 * each title, acts on that dialog's views and checks what was reported. The view helper returns a
 * view of the latest dialog only while it is showing, so the shows helper can poll for the next
 * notice. The request callback records success or error for the later direct requests.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import notice.NoticeManager;
import notice.NoticeRequestCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tracking.EventReporter;

public class NoticeTest extends SdkTestBase {
    private final List<String> requests = new ArrayList<>();
    private final NoticeRequestCallback callback = new NoticeRequestCallback() {
        @Override
        public void onSuccess() {
            requests.add("success");
        }

        @Override
        public void onError(String message) {
            requests.add("error");
        }
    };

    private View view(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(ResourceUtils.getId(this.app, id)) : null;
    }

    private boolean shows(String title) {
        View view = view("tv_title");
        return view != null && title.equals(((TextView) view).getText().toString());
    }

    @Test
    public void noticesShowOneAtATimeAndEachActionIsReported() throws Exception {
        Activity game = startGame();
        SdkManager.getInstance().onUserAgreed(game);
        turn(() -> shows("开服公告"));
        // The first notice hides its skip button; closing it with not-remind checked leads on to
        // the next notice.
        assertEquals(View.GONE, view("btn_skip").getVisibility());
        ((CheckBox) view("cb_not_remind")).setChecked(true);
        view("btn_close").performClick();
        turn(() -> shows("活动"));
        assertEquals(View.VISIBLE, view("iv_image").getVisibility());
        view("btn_skip").performClick();
        turn(() -> shows("更新"));
        view("btn_confirm").performClick();
        // Confirming the third notice starts an activity with the notice's URI as its data.
        assertEquals("mygame://update", shadowOf(this.app).getNextStartedActivity().getDataString());
        EventReporter.flush();
        // Each id is awaited in turn; turn fails if any one of them does not arrive within ten
        // seconds.
        for (int id : new int[]{200, 202, 210, 213, 220, 221}) {
            turn(() -> reported(id));
        }
        assertTrue(this.server.getReported().stream().anyMatch(event -> "notice_close_not_remind".equals(event.optString("action"))));
        // The notice closed with 'not remind' stays away.
        NoticeManager.getInstance().requestNotice(this.app, this.callback);
        // A new request shows the second notice first, because the first was closed with
        // not-remind.
        turn(() -> shows("活动"));
        // With the server stopped, the next request fails and the callback records error after the
        // earlier success.
        this.server.stop();
        NoticeManager.getInstance().requestNotice(this.app, this.callback);
        assertEquals(List.of("success", "error"), this.requests);
    }
}
