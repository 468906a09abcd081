package anti;

public final class AntiState {
    /**
     * The SDK's own anti-addiction check runs only while this holds; it is cleared once the
     * service takes anti-addiction off for the game.
     */
    public static volatile boolean enabled = true;

    private AntiState() {
    }
}
