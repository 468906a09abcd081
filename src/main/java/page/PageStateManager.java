package page;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands the SDK's page changes and page events to the listeners, on the main thread of the page
 * context. Without a page context (none set, or cleared) nothing is handed on.
 */
public class PageStateManager {
    private static final PageStateManager instance = new PageStateManager();
    private final List<PageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Context pageContext;

    public static PageStateManager getInstance() {
        return instance;
    }

    public void setPageContext(Context context) {
        this.pageContext = context.getApplicationContext();
    }

    public void clear() {
        this.pageContext = null;
    }

    public void registerPageListener(PageListener listener) {
        this.listeners.add(listener);
    }

    public void onPageOpen() {
        dispatch(PageListener::onPageOpen);
    }

    public void onPageClose() {
        dispatch(PageListener::onPageClose);
    }

    /**
     * Pages post from their own thread, so the event is handed on through the main thread.
     */
    public void onEvent(PageEvent event) {
        dispatch(listener -> listener.onReceive(event));
    }

    private void dispatch(Consumer<PageListener> call) {
        Context context = this.pageContext;
        if (context != null) {
            new Handler(context.getMainLooper()).post(() -> this.listeners.forEach(call));
        }
    }
}
