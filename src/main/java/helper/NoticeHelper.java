/*
 * Two small helpers for notices. One reports a network failure both as the SDK's toast and as a
 * failed login to the game's callback. The other narrows a notice type to 0, 1, 2 or -1.
 */
package helper;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.LoginCallback;
import com.xiaomi.gamecenter.sdk.LoginHelper;
import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.protocol.result.NoticeResult;

public final class NoticeHelper {
    private NoticeHelper() {
    }

    /**
     * The network-error toast, and the failed login to the callback.
     */
    public static void showNetworkError(Activity activity, LoginCallback callback) {
        SdkManager.getInstance().showNetworkError();
        callback.onLoginResult(LoginHelper.CODE_LOGIN_FAILED, null);
    }

    /**
     * 0 text, 1 image, 2 scheme, -1 anything else.
     */
    public static int getNoticeType(NoticeResult result) {
        int type = result.getType();
        // For example, 3 and -5 both give -1.
        return type >= 0 && type <= 2 ? type : -1;
    }
}
