package noticeview;

import com.xiaomi.gamecenter.sdk.protocol.result.NoticeResult;

/**
 * What the player does with a notice.
 */
public interface NoticeDialogListener {
    void onShow(NoticeResult result);

    void onConfirm(NoticeResult result, boolean notRemind);

    void onDismiss(NoticeResult result, boolean notRemind);

    void onSkip(NoticeResult result);
}
