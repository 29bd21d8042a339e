/*
 * Error handler for the widget image load: it prints the stack trace of any failure, so a failed
 * or timed-out load leaves the gif view empty.
 */
package com.solvino.hurry.widgets;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class ThrowablePrinter implements Consumer<Throwable> {
    public static final ThrowablePrinter INSTANCE = new ThrowablePrinter();

    public final void printError(@NotNull Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        it.printStackTrace();
    }

    @Override
    public void accept(Throwable obj) {
        printError(obj);
    }
}
