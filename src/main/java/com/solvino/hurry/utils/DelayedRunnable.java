/*
 * Wraps a Kotlin no-argument function as a Runnable so UtilsKt.postDelayed can post it.
 */
package com.solvino.hurry.utils;

final class DelayedRunnable implements Runnable {
    private final kotlin.jvm.functions.Function0 action;

    DelayedRunnable(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
