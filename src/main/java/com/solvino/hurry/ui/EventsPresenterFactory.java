/*
 * Assembles the main events presenter, which has the widest set of inputs among these factories:
 * an Android Context, a BaseEventDao, a Discoverer and a NotificationManager. Each is held as a
 * Provider from construction and resolved afresh on every get(). All four then go to
 * UiModule.createEventsPresenter, which constructs an EventsPresenter, and the result is
 * null-checked before it is returned.
 */
package com.solvino.hurry.ui;

import android.app.NotificationManager;
import android.content.Context;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.EventsFragmentContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventsPresenterFactory implements Factory<EventsFragmentContract.EventsFragmentPresenter> {
    private static final boolean assertionsOff;
    private final UiModule module;
    /**
     * Holds a way to obtain the Context rather than a Context fixed at construction.
     */
    private final Provider<Context> contextProvider;
    private final Provider<BaseEventDao> dataProvider;
    private final Provider<Discoverer> discovererProvider;
    /**
     * The last of the four providers, queried after the discoverer in get(), so any work done to
     * obtain it happens after the other three.
     */
    private final Provider<NotificationManager> notificationManagerProvider;

    static {
        assertionsOff = true;
    }

    /**
     * Fields are assigned in parameter order through nested guards; since assertionsOff is true no
     * guard throws, so every argument, null or not, ends up stored.
     */
    public EventsPresenterFactory(UiModule module, Provider<Context> contextProvider,
                                  Provider<BaseEventDao> dataProvider,
                                  Provider<Discoverer> discovererProvider,
                                  Provider<NotificationManager> notificationManagerProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
            if (!assertionsOff && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if (!assertionsOff && dataProvider == null) {
                    throw new AssertionError();
                } else {
                    this.dataProvider = dataProvider;
                    if (!assertionsOff && discovererProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.discovererProvider = discovererProvider;
                        if (!assertionsOff && notificationManagerProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.notificationManagerProvider = notificationManagerProvider;
                        }
                    }
                }
            }
        }
    }

    @Override
    public EventsFragmentContract.EventsFragmentPresenter get() {
        // Arguments are resolved left to right: contextProvider, dataProvider, discovererProvider,
        // then notificationManagerProvider. A provider that throws stops the chain there and no
        // presenter is built. If all succeed, a new EventsPresenter is created and checkNotNull
        // returns it unchanged.
        return (EventsFragmentContract.EventsFragmentPresenter) Preconditions.checkNotNull(this.module.createEventsPresenter(this.contextProvider.get(), this.dataProvider.get(), this.discovererProvider.get(), this.notificationManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to calling the constructor with the same five arguments.
     */
    public static Factory<EventsFragmentContract.EventsFragmentPresenter> create(UiModule module,
                                                                                 Provider<Context> contextProvider,
                                                                                 Provider<BaseEventDao> dataProvider,
                                                                                 Provider<Discoverer> discovererProvider,
                                                                                 Provider<NotificationManager> notificationManagerProvider) {
        return new EventsPresenterFactory(module, contextProvider, dataProvider, discovererProvider, notificationManagerProvider);
    }
}
