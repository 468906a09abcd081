package antiaddiction;

public final class HolderCallbacks {
    private HolderCallbacks() {
    }

    /**
     * Asks whether the player has time left; may block its thread.
     */
    public interface Checker {
        boolean check();
    }
}
