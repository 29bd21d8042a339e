/*
 * Creates the photo presenter on each get() from a BaseEventDao and an EventImageLoader. Both are
 * resolved from providers stored at construction and passed in that order to
 * UiModule.createPhotoPresenter, which builds a PhotoPresenter. The result is null-checked before
 * it is returned.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.photo.PhotoContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PhotoPresenterFactory implements Factory<PhotoContract.Presenter> {
    private static final boolean assertionsOff;
    private final UiModule module;
    private final Provider<BaseEventDao> dataProvider;
    /**
     * The image-loading dependency, the input that sets this factory apart from the DAO-only add
     * and list factories.
     */
    private final Provider<EventImageLoader> imageryProvider;

    static {
        assertionsOff = true;
    }

    /**
     * The guards run over module, dataProvider and imageryProvider in turn; with assertionsOff
     * true they never throw.
     */
    public PhotoPresenterFactory(UiModule module, Provider<BaseEventDao> dataProvider, Provider<EventImageLoader> imageryProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
            if (!assertionsOff && dataProvider == null) {
                throw new AssertionError();
            } else {
                this.dataProvider = dataProvider;
                if (!assertionsOff && imageryProvider == null) {
                    throw new AssertionError();
                } else {
                    this.imageryProvider = imageryProvider;
                }
            }
        }
    }

    @Override
    public PhotoContract.Presenter get() {
        // A fresh PhotoPresenter is constructed on each call, with the DAO fetched before the
        // image loader.
        return (PhotoContract.Presenter) Preconditions.checkNotNull(this.module.createPhotoPresenter((BaseEventDao) this.dataProvider.get(), (EventImageLoader) this.imageryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PhotoContract.Presenter> create(UiModule module, Provider<BaseEventDao> dataProvider, Provider<EventImageLoader> imageryProvider) {
        return new PhotoPresenterFactory(module, dataProvider, imageryProvider);
    }
}
