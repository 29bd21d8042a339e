/*
 * Fills a PhotoFragment's injected fields from four providers: the strip adapter, the grid
 * adapter, the image loader and the presenter. create wraps the constructor. injectMembers must
 * run before PhotoFragment.initViews checks and attaches the presenter.
 */
package com.solvino.hurry.ui.photo;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.ui.events.SelectedPhotoAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoFragment_MembersInjector implements MembersInjector<PhotoFragment> {
    /**
     * Fixed true, so the constructor's null checks never fire.
     */
    private static final boolean assertionsOff = true;
    private final Provider<PhotoAdapter> adapterProvider;
    private final Provider<EventImageLoader> repositoryProvider;
    private final Provider<SelectedPhotoAdapter> selectedAdapterProvider;
    private final Provider<PhotoContract.Presenter> presenterProvider;

    public PhotoFragment_MembersInjector(Provider<SelectedPhotoAdapter> provider, Provider<PhotoAdapter> provider2, Provider<EventImageLoader> provider3, Provider<PhotoContract.Presenter> provider4) {
        // With assertionsOff true, execution always reaches the fourth branch and stores the
        // providers as given, null included.
        if (!assertionsOff && provider == null) {
            throw new AssertionError();
        } else if (!assertionsOff && provider2 == null) {
            throw new AssertionError();
        } else if (!assertionsOff && provider3 == null) {
            throw new AssertionError();
        } else if (assertionsOff || provider4 != null) {
            this.selectedAdapterProvider = provider;
            this.adapterProvider = provider2;
            this.repositoryProvider = provider3;
            this.presenterProvider = provider4;
        } else {
            throw new AssertionError();
        }
    }

    public static MembersInjector<PhotoFragment> create(Provider<SelectedPhotoAdapter> provider, Provider<PhotoAdapter> provider2, Provider<EventImageLoader> provider3, Provider<PhotoContract.Presenter> provider4) {
        return new PhotoFragment_MembersInjector(provider, provider2, provider3, provider4);
    }

    @Override
    public void injectMembers(PhotoFragment photoFragment) {
        // Unlike the constructor, a null target always fails, with a NullPointerException.
        if (photoFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field gets whatever its provider returns; whether it is shared or new depends on
        // the provider's binding.
        photoFragment.selectedAdapter = (SelectedPhotoAdapter) this.selectedAdapterProvider.get();
        photoFragment.adapter = (PhotoAdapter) this.adapterProvider.get();
        photoFragment.repository = (EventImageLoader) this.repositoryProvider.get();
        photoFragment.presenter3 = (PhotoContract.Presenter) this.presenterProvider.get();
    }
}
