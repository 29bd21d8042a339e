/*
 * Builds an add-screen presenter on each get() by pulling a BaseEventDao from its provider and
 * handing it to UiModule.createAddPresenter. The module and provider are fixed at construction,
 * and the result is null-checked before it is returned.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.model.source.BaseEventDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AddPresenterFactory implements Factory<com.solvino.hurry.ui.add.AddContract.Presenter> {
    /**
     * Set to true in the static block, so the constructor's null guards never throw and null
     * arguments are stored as given.
     */
    private static final boolean assertionsOff;
    private final UiModule module;
    private final Provider<com.solvino.hurry.model.source.BaseEventDao> dataProvider;

    static {
        assertionsOff = true;
    }

    public AddPresenterFactory(UiModule module, Provider<com.solvino.hurry.model.source.BaseEventDao> dataProvider) {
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
    public com.solvino.hurry.ui.add.AddContract.Presenter get() {
        // The DAO provider is asked again on every call, and the module constructs a new
        // AddPresenter each time, so callers get a fresh presenter per get().
        return (com.solvino.hurry.ui.add.AddContract.Presenter) Preconditions.checkNotNull(this.module.createAddPresenter((com.solvino.hurry.model.source.BaseEventDao) this.dataProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<com.solvino.hurry.ui.add.AddContract.Presenter> create(UiModule module, Provider<BaseEventDao> dataProvider) {
        return new AddPresenterFactory(module, dataProvider);
    }
}
