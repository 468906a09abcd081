package core;

public final class SDKConfig {
    /**
     * Whether the game has anti-addiction on; a game that runs its own sets it false before
     * onUserAgreed.
     */
    public static volatile boolean antiEnabled = true;

    private SDKConfig() {
    }
}
