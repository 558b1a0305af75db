package com.jalvono.share.lang;

/**
 * A thread that can be interrupted and, optionally, waited for until it has
 * terminated.
 */
public class InterruptableThread extends Thread {

    public InterruptableThread() {
        super();
    }

    public InterruptableThread(Runnable runnable) {
        super(runnable);
    }

    /**
     * Interrupts this thread.
     *
     * @param wait if <code>true</code>, waits until the thread has terminated
     *             (not when called from this thread itself)
     */
    public void interrupt(boolean wait) {
        interrupt();
        // A thread joining itself would wait forever, so the wait is skipped then.
        if (wait && (Thread.currentThread() != this)) {
            try {
                join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join cleared by throwing, and returns without
                // waiting further.
                Thread.currentThread().interrupt();
            }
        }
    }
}
