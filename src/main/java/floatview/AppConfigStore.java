package floatview;

/**
 * The server's display switches for the floating window.
 */
public class AppConfigStore {
    private static final AppConfigStore instance = new AppConfigStore();
    private volatile String displayToolBar;

    public static AppConfigStore getInstance() {
        return instance;
    }

    public void setDisplayToolBar(String displayToolBar) {
        this.displayToolBar = displayToolBar;
    }

    /**
     * The server sends "1" to show the floating button.
     */
    public boolean isDisplayToolBar() {
        return "1".equals(this.displayToolBar);
    }
}
