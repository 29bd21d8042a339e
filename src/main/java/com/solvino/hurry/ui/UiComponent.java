/*
 * Declares the injection entry points for the UI: fragments and activities, background receivers
 * and the sync service, an extension class, home-screen widgets and their configuration
 * activities, and a wallpaper service. Its nested Builder takes a UiModule, and then build()
 * produces the component. uiModule and plus forward to module, so all three set the same thing.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.background.ActionReceiver;
import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.background.SingleNotificationReceiver;
import com.solvino.hurry.background.StickyNotificationReceiver;
import com.solvino.hurry.background.SyncService;
import com.solvino.hurry.dashclock.DashClockExtension;
import com.solvino.hurry.ui.add.AddFragment;
import com.solvino.hurry.ui.calendar.CalendarFragment;
import com.solvino.hurry.ui.discover.explore.DiscoverFragment;
import com.solvino.hurry.ui.discover.list.DiscoverListFragment;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.ui.events.EventsFragment;
import com.solvino.hurry.ui.other.SettingsFragment;
import com.solvino.hurry.ui.photo.PhotoFragment;
import com.solvino.hurry.widgets.EventWidget;
import com.solvino.hurry.widgets.WidgetCollectionFactory;
import com.solvino.hurry.widgets.WidgetConfigurationActivity;
import com.solvino.hurry.widgets.WidgetListConfigurationActivity;
import com.solvino.hurry.widgets.WidgetUpdateReceiver;

public interface UiComponent {

    /**
     * There is one overload per target type, and Java picks the overload by the argument's static
     * type, so each target class needs its own entry here.
     */
    void inject(EventsFragment activity);

    void inject(EventsActivity activity);

    void inject(CalendarFragment activity);

    void inject(SettingsFragment activity);

    void inject(AddFragment activity);

    void inject(PhotoFragment activity);

    void inject(DiscoverFragment activity);

    void inject(DiscoverListFragment activity);

    /**
     * Receivers, services and widgets have no Activity, which is the case the no-argument UiModule
     * constructor is commented for.
     */
    void inject(ActionReceiver receiver);

    void inject(NotificationReceiver receiver);

    void inject(SingleNotificationReceiver receiver);

    void inject(StickyNotificationReceiver receiver);

    void inject(SyncService receiver);

    void inject(DashClockExtension extension);

    void inject(EventWidget widget);

    void inject(WidgetUpdateReceiver receiver);

    void inject(WidgetListConfigurationActivity widgetListConfigurationActivity);

    void inject(WidgetConfigurationActivity widgetConfigurationActivity);

    void inject(com.solvino.hurry.wallpaper.CountdownWallpaperService countdownWallpaperService);

    void inject(WidgetCollectionFactory widgetCollectionFactory);

    interface Builder {

        /**
         * The setter the two default methods below delegate to; it returns a Builder so calls can
         * be chained before build().
         */
        Builder module(UiModule module);

        UiComponent build();

        /** module() under the other names its callers use. */
        default Builder uiModule(UiModule module) {
            // Returns whatever module returns, so chained calls keep working on the builder that
            // module hands back.
            return module(module);
        }

        /**
         * Each call simply forwards its argument to module.
         */
        default Builder plus(UiModule module) {
            return module(module);
        }
    }
}
