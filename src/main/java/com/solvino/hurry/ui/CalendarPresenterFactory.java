/*
 * Creates a calendar-events presenter on each get() from two dependencies, a BaseEventDao and a
 * Discoverer, each fetched from its own provider and passed to UiModule.createCalendarPresenter.
 * The providers are captured once in the constructor and queried on every call, and the module's
 * result is null-checked before it is returned.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.CalendarEventsContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CalendarPresenterFactory implements Factory<CalendarEventsContract.CalendarEventsPresenter> {
    private static final boolean assertionsOff;
    private final UiModule module;
    private final Provider<BaseEventDao> dataProvider;
    /**
     * Queried after dataProvider on each get(), matching the argument order
     * createCalendarPresenter expects.
     */
    private final Provider<Discoverer> discovererProvider;

    static {
        assertionsOff = true;
    }

    /**
     * The nested guards check module, then dataProvider, then discovererProvider, but with
     * assertionsOff true none of them throws, so every field is assigned whatever was passed.
     */
    public CalendarPresenterFactory(UiModule module, Provider<BaseEventDao> dataProvider, Provider<Discoverer> discovererProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
            if (!assertionsOff && dataProvider == null) {
                throw new AssertionError();
            } else {
                this.dataProvider = dataProvider;
                if (!assertionsOff && discovererProvider == null) {
                    throw new AssertionError();
                } else {
                    this.discovererProvider = discovererProvider;
                }
            }
        }
    }

    @Override
    public CalendarEventsContract.CalendarEventsPresenter get() {
        // A new CalendarPresenter is built on every call, so two get() calls yield two separate
        // presenter instances.
        return (CalendarEventsContract.CalendarEventsPresenter) Preconditions.checkNotNull(this.module.createCalendarPresenter((BaseEventDao) this.dataProvider.get(), (Discoverer) this.discovererProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CalendarEventsContract.CalendarEventsPresenter> create(UiModule module, Provider<BaseEventDao> dataProvider, Provider<Discoverer> discovererProvider) {
        return new CalendarPresenterFactory(module, dataProvider, discovererProvider);
    }
}
