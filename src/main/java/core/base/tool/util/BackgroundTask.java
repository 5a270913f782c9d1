/*
 * Runs a task's work on its own thread, started by the first await. A single countdown latch
 * releases every waiter when setResult first delivers a value.
 */
package core.base.tool.util;

import java.util.concurrent.CountDownLatch;

/**
 * A task whose work starts in doInBackground, off the main thread, and ends when someone calls
 * setResult. await() starts it and blocks until that result comes.
 */
public abstract class BackgroundTask<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;
    private boolean started = false;

    public abstract void doInBackground();

    public void setResult(T value) {
        // Only the first result counts; later setResult calls are ignored.
        if (done.getCount() > 0) {
            result = value;
            done.countDown();
        }
    }

    public T await() throws InterruptedException {
        synchronized (this) {
            if (!started) {
                started = true;
                // One thread per task at most. Later awaits just wait on the latch.
                new Thread(this::doInBackground, getClass().getSimpleName()).start();
            }
        }
        done.await();
        return result;
    }
}
