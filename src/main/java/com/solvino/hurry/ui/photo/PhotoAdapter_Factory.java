/*
 * Builds PhotoAdapter instances for dependency injection. Each get call takes a LayoutInflater, a
 * Context and an EventImageLoader from their providers, constructs a new adapter with them, then
 * runs the members injector on it before returning it.
 */
package com.solvino.hurry.ui.photo;

import android.content.Context;
import android.view.LayoutInflater;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.solvino.hurry.model.annotation.EventImageLoader;

import javax.inject.Provider;

public final class PhotoAdapter_Factory implements Factory<PhotoAdapter> {
    /**
     * Fixed true, so the null checks in the constructor never fire.
     */
    private static final boolean assertionsOff = true;
    private final Provider<Context> contextProvider;
    private final Provider<LayoutInflater> inflaterProvider;
    private final MembersInjector<PhotoAdapter> membersInjector;
    private final Provider<EventImageLoader> repositoryProvider;

    public PhotoAdapter_Factory(MembersInjector<PhotoAdapter> membersInjector2, Provider<LayoutInflater> provider, Provider<Context> provider2, Provider<EventImageLoader> provider3) {
        // With assertionsOff true, the first three conditions are false and the fourth is true, so
        // the four references are always stored as given, null included.
        if (!assertionsOff && membersInjector2 == null) {
            throw new AssertionError();
        } else if (!assertionsOff && provider == null) {
            throw new AssertionError();
        } else if (!assertionsOff && provider2 == null) {
            throw new AssertionError();
        } else if (assertionsOff || provider3 != null) {
            this.membersInjector = membersInjector2;
            this.inflaterProvider = provider;
            this.contextProvider = provider2;
            this.repositoryProvider = provider3;
        } else {
            throw new AssertionError();
        }
    }

    @Override
    public PhotoAdapter get() {
        // MembersInjectors.injectMembers returns the same instance it was given, so the cast is on
        // the freshly built adapter. Each call builds a new one.
        return (PhotoAdapter) MembersInjectors.injectMembers(this.membersInjector, new PhotoAdapter((LayoutInflater) this.inflaterProvider.get(), (Context) this.contextProvider.get(), (EventImageLoader) this.repositoryProvider.get()));
    }

    public static Factory<PhotoAdapter> create(MembersInjector<PhotoAdapter> membersInjector2, Provider<LayoutInflater> provider, Provider<Context> provider2, Provider<EventImageLoader> provider3) {
        return new PhotoAdapter_Factory(membersInjector2, provider, provider2, provider3);
    }
}
