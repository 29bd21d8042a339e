/*
 * Wraps a Kotlin Function0 as a Runnable so that DelayedRunner can post it to a Handler; run
 * invokes the function and discards its result.
 */
package com.solvino.placepicker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class RunnableAdapter implements Runnable {
    private final Function0 action;

    RunnableAdapter(Function0 action) {
        this.action = action;
    }

    public final void run() {
        Object invoke = this.action.invoke();
        // A Function0 of Unit returns Unit, which passes this check; a null return would throw
        // here.
        Intrinsics.checkExpressionValueIsNotNull(invoke, "invoke(...)");
    }
}
