package com.dianping.logan;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for Logan's upload task (Logan is not served). Logan hands each log file to
 * sendLog on its worker thread and waits until the subclass calls finish before the next one.
 */
public abstract class SendLogRunnable implements Runnable {
    private File file;
    private CountDownLatch finished;

    /**
     * Sends one log file; call finish() when the file is done with.
     */
    public abstract void sendLog(File file);

    @Override
    public void run() {
        sendLog(file);
    }

    protected void finish() {
        if (finished != null) {
            finished.countDown();
        }
    }

    /** Sends the file and returns once finish() was called. */
    void send(File file) throws InterruptedException {
        this.file = file;
        finished = new CountDownLatch(1);
        run();
        finished.await();
    }
}
