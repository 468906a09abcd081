/*
 * Outcome of NoticeManager.requestNotice.
 */
package notice;

public interface NoticeRequestCallback {
    void onSuccess();

    void onError(String message);
}
