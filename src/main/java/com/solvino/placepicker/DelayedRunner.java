/*
 * Debounces actions on the Handler of the thread that builds it: each run drops whatever is still
 * pending and schedules the new action after the fixed delay, so only the last call inside the
 * window fires.
 */
package com.solvino.placepicker;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedRunner {
    private final long delayMillis;

    private final Handler handler;

    public DelayedRunner(long delayMillis) {
        this.delayMillis = delayMillis;
        // The Handler binds to the constructing thread's Looper, so that thread must have one.
        this.handler = new Handler();
    }

    public final void run(Function0<Unit> run) {
        Intrinsics.checkParameterIsNotNull(run, "run");
        // Passing null removes every pending post on this Handler, which is what replaces an
        // earlier action.
        this.handler.removeCallbacksAndMessages((Object) null);
        this.handler.postDelayed((Runnable) new RunnableAdapter(run), this.delayMillis);
    }

    public final void cancel() {
        this.handler.removeCallbacksAndMessages((Object) null);
    }

}
