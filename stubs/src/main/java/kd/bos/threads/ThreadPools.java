package kd.bos.threads;

/**
 * Stand-in for the platform's thread pools: each task runs once on a new thread of its name.
 */
public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
