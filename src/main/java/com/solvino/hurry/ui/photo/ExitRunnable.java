/*
 * Refreshes every home-screen widget through WidgetRegistry, using the application context; the
 * photo screen posts this when it closes.
 */
package com.solvino.hurry.ui.photo;

import com.solvino.hurry.utils.App;
import com.solvino.hurry.widgets.WidgetRegistry;

final class ExitRunnable implements Runnable {
    public static final ExitRunnable INSTANCE = new ExitRunnable();

    @Override
    public final void run() {
        WidgetRegistry.updateAllWidgets(App.Companion.getContext());
    }
}
