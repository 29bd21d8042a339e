package com.solvino.placepicker;

import d.e.a.Function0;
import d.e.b.Intrinsics;

final class RunnableAdapter implements Runnable {
    private final Function0 action;

    RunnableAdapter(Function0 action) {
        this.action = action;
    }

    /**
     * Runs the wrapped action and discards its return value.
     */
    public final void run() {
        Object invoke = this.action.invoke();
        Intrinsics.a(invoke, "invoke(...)");
    }
}
