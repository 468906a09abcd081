package threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one worker pool. Its tasks wait on one another (a login waits for the consent task),
 * so it is not bounded; its threads are daemons so they never keep the game's process alive.
 */
public final class ThreadPools {
    private static final ThreadPools instance = new ThreadPools();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mio-sdk-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPools getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }
}
