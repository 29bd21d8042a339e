/*
 * Produces the discover-explore presenter on each get() by fetching a BaseEventDao and a
 * Discoverer from their providers and passing them to UiModule.createExplorePresenter, which
 * builds an ExplorePresenter. The providers are held from construction onward and queried anew on
 * each call, and the returned presenter is null-checked.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.discover.explore.DiscoverContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DiscoverExplorePresenterFactory implements Factory<DiscoverContract.DiscoverPresenter> {
    /**
     * True from class initialization, which keeps every null guard in the constructor from
     * throwing.
     */
    private static final boolean assertionsOff;
    private final UiModule module;
    private final Provider<BaseEventDao> dataProvider;
    private final Provider<Discoverer> discovererProvider;

    static {
        assertionsOff = true;
    }

    /**
     * Null arguments are therefore accepted here; a null module or provider fails with a
     * NullPointerException only when get() dereferences it.
     */
    public DiscoverExplorePresenterFactory(UiModule module, Provider<BaseEventDao> dataProvider, Provider<Discoverer> discovererProvider) {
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
    public DiscoverContract.DiscoverPresenter get() {
        // Java evaluates the arguments left to right, so dataProvider is asked before
        // discovererProvider on every call.
        return (DiscoverContract.DiscoverPresenter) Preconditions.checkNotNull(this.module.createExplorePresenter((BaseEventDao) this.dataProvider.get(), (Discoverer) this.discovererProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiscoverContract.DiscoverPresenter> create(UiModule module, Provider<BaseEventDao> dataProvider, Provider<Discoverer> discovererProvider) {
        return new DiscoverExplorePresenterFactory(module, dataProvider, discovererProvider);
    }
}
