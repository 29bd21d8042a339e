/*
 * HandlerThread that releases the given semaphore once its looper is prepared, which lets
 * LooperHandler's factory block until the thread is ready.
 */
package com.solvino.placepicker;

import android.os.HandlerThread;

import java.util.concurrent.Semaphore;

public final class LooperThread extends HandlerThread {

    final Semaphore semaphore;

    final String name;

    final int priority;

    LooperThread(Semaphore semaphore, String name, int priority, String threadName, int threadPriority) {
        super(threadName, threadPriority);
        this.semaphore = semaphore;
        this.name = name;
        this.priority = priority;
    }

    @Override
    protected void onLooperPrepared() {
        this.semaphore.release();
    }
}
