package com.solvino.hurry.utils;

import android.os.Handler;

import d.s;

public final class Debouncer {
    private final Handler handler = new Handler();

    public final void debounce(d.e.a.a_2<s> run) {
        this.handler.removeCallbacksAndMessages(null);
        DebouncedRunnable task = new DebouncedRunnable(run);
        this.handler.postDelayed(task, 300L);
    }
}
