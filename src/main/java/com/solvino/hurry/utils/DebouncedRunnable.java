package com.solvino.hurry.utils;

final class DebouncedRunnable implements Runnable {
    private final d.e.a.a_2 action;

    DebouncedRunnable(d.e.a.a_2 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.a();
    }
}
