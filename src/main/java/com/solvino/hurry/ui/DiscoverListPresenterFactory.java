/*
 * Builds the discover-list presenter on each get() by pulling a BaseEventDao from its provider and
 * passing it to UiModule.createListPresenter, which constructs an ExploreListPresenter. The result
 * goes through a null check before it is returned.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.discover.list.DiscoverListContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DiscoverListPresenterFactory implements Factory<DiscoverListContract.DiscoverListPresenter> {
    private static final boolean assertionsOff;
    private final UiModule module;
    /**
     * The only dependency this presenter takes; no Discoverer is involved, unlike the explore
     * screen.
     */
    private final Provider<BaseEventDao> dataProvider;

    static {
        assertionsOff = true;
    }

    public DiscoverListPresenterFactory(UiModule module, Provider<BaseEventDao> dataProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
            if (!assertionsOff && dataProvider == null) {
                throw new AssertionError();
            } else {
                this.dataProvider = dataProvider;
            }
        }
    }

    @Override
    public DiscoverListContract.DiscoverListPresenter get() {
        // createListPresenter returns a newly constructed object, so the null check passes and
        // each call yields a distinct presenter.
        return (DiscoverListContract.DiscoverListPresenter) Preconditions.checkNotNull(this.module.createListPresenter((BaseEventDao) this.dataProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiscoverListContract.DiscoverListPresenter> create(UiModule module, Provider<BaseEventDao> dataProvider) {
        return new DiscoverListPresenterFactory(module, dataProvider);
    }
}
