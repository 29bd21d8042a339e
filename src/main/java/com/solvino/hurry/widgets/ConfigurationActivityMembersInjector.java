/*
 * Injects a BaseEventDao and an EventsAdapter into a WidgetConfigurationActivity, taking each from
 * its own Provider; create builds the injector, and injectMembers hands off to injectFields.
 */
package com.solvino.hurry.widgets;

import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.EventsAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigurationActivityMembersInjector implements MembersInjector<WidgetConfigurationActivity> {
    private final Provider<BaseEventDao> dataSourceProvider;
    private final Provider<EventsAdapter> adapterProvider;
    /**
     * Fixed at true, so the constructor's null checks on the two providers never throw and each
     * provider is stored as passed.
     */
    private static final boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    @Override
    public void injectMembers(WidgetConfigurationActivity object) {
        injectFields(object);
    }

    public ConfigurationActivityMembersInjector(Provider<BaseEventDao> provider, Provider<EventsAdapter> provider2) {
        if (!assertionsDisabled && provider == null) {
            throw new AssertionError();
        } else {
            this.dataSourceProvider = provider;
            if (!assertionsDisabled && provider2 == null) {
                throw new AssertionError();
            } else {
                this.adapterProvider = provider2;
            }
        }
    }

    public static MembersInjector<WidgetConfigurationActivity> create(Provider<BaseEventDao> provider, Provider<EventsAdapter> provider2) {
        return (MembersInjector) (new ConfigurationActivityMembersInjector(provider, provider2));
    }

    /**
     * Calls get on each provider once per injection, so whether the activity gets a new or shared
     * instance depends on the provider; a null activity throws before any field is written.
     */
    public void injectFields(WidgetConfigurationActivity object) {
        if (object == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            object.dataSource = (BaseEventDao) this.dataSourceProvider.get();
            object.eventAdapter = (EventsAdapter) this.adapterProvider.get();
        }
    }
}
