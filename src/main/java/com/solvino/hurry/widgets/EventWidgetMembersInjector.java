/*
 * Fills the three fields of an EventWidget, dataSource, imagery and logger, each from its own
 * Provider. These are the fields that updateWidget and buildViews read. create builds the
 * injector, and injectMembers passes straight to injectFields.
 */
package com.solvino.hurry.widgets;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.FileLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventWidgetMembersInjector implements MembersInjector<EventWidget> {
    private final Provider<BaseEventDao> dataSourceProvider;
    private final Provider<EventImageLoader> imageryProvider;
    private final Provider<FileLogger> loggerProvider;
    /**
     * Fixed at true, so none of the constructor's three null checks can throw, and each provider
     * is stored as passed.
     */
    private static final boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    @Override
    public void injectMembers(EventWidget object) {
        injectFields(object);
    }

    public EventWidgetMembersInjector(Provider<BaseEventDao> provider, Provider<EventImageLoader> provider2, Provider<FileLogger> provider3) {
        if (!assertionsDisabled && provider == null) {
            throw new AssertionError();
        } else {
            this.dataSourceProvider = provider;
            if (!assertionsDisabled && provider2 == null) {
                throw new AssertionError();
            } else {
                this.imageryProvider = provider2;
                if (!assertionsDisabled && provider3 == null) {
                    throw new AssertionError();
                } else {
                    this.loggerProvider = provider3;
                }
            }
        }
    }

    /**
     * Returns the injector typed as MembersInjector<EventWidget> for callers that hold only the
     * interface.
     */
    public static MembersInjector<EventWidget> create(Provider<BaseEventDao> provider, Provider<EventImageLoader> provider2, Provider<FileLogger> provider3) {
        return (MembersInjector) (new EventWidgetMembersInjector(provider, provider2, provider3));
    }

    /**
     * Each provider's get is called once per injection; a null widget throws NullPointerException
     * before any field is written.
     */
    public void injectFields(EventWidget object) {
        if (object == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            object.dataSource = (BaseEventDao) this.dataSourceProvider.get();
            object.imagery = (EventImageLoader) this.imageryProvider.get();
            object.logger = (FileLogger) this.loggerProvider.get();
        }
    }
}
