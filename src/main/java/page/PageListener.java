/*
 * Page open, close and event callbacks, delivered by PageStateManager.
 */
package page;

public interface PageListener {
    void onPageOpen();

    void onPageClose();

    void onReceive(PageEvent event);
}
