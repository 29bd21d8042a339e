/*
 * Dagger factory that builds a new EventImageLoader on every get(), taking the BaseEventDao from
 * the provider each time. Each get() therefore starts that loader's DAO subscriptions anew.
 */
package com.solvino.hurry.model.annotation;

public final class EventImageLoaderFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<com.solvino.hurry.model.source.BaseEventDao> dataSourceProvider;
    
    public com.solvino.hurry.model.annotation.EventImageLoader get() {
        return new EventImageLoader(dataSourceProvider.get());
    }
    
    public static dagger.internal.Factory<com.solvino.hurry.model.annotation.EventImageLoader> create(javax.inject.Provider<com.solvino.hurry.model.source.BaseEventDao> dataSourceProvider) {
        return new EventImageLoaderFactory(dataSourceProvider);
    }
    
    public EventImageLoaderFactory(javax.inject.Provider<com.solvino.hurry.model.source.BaseEventDao> dataSourceProvider) {
        super();
        // The assert only runs when assertions are enabled; otherwise a null provider fails at the
        // first get().
        assert dataSourceProvider != null;
        this.dataSourceProvider = dataSourceProvider;
    }
}
