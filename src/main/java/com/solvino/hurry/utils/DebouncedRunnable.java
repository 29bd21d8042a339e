/*
 * Adapts a Kotlin no-argument function to Runnable so a Handler can post it.
 */
package com.solvino.hurry.utils;

final class DebouncedRunnable implements Runnable {
    private final kotlin.jvm.functions.Function0 action;

    DebouncedRunnable(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
