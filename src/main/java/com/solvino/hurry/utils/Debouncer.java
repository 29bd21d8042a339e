/*
 * Delays a function by 300 ms and first drops everything this instance's handler still has
 * pending, so only a burst's last call runs.
 */
package com.solvino.hurry.utils;

import android.os.Handler;

import kotlin.Unit;

public final class Debouncer {
    private final Handler handler = new Handler();

    public final void debounce(kotlin.jvm.functions.Function0<Unit> run) {
        this.handler.removeCallbacksAndMessages(null);
        DebouncedRunnable task = new DebouncedRunnable(run);
        this.handler.postDelayed(task, 300L);
    }
}
