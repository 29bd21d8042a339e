/*
 * Fills a WidgetCollectionFactory's dataSource and imagery fields from two providers.
 * injectMembers casts its argument and calls injectFields, which rejects a null instance and then
 * assigns both public fields from the providers.
 */
package com.solvino.hurry.widgets;

import dagger.MembersInjector;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.source.BaseEventDao;

import javax.inject.Provider;

public final class WidgetCollectionInjector implements MembersInjector {
  private final Provider<BaseEventDao> dataSourceProvider;

  private final Provider<EventImageLoader> imageryProvider;

  @Override
  public void injectMembers(Object instance) {
    // An argument that is not a WidgetCollectionFactory fails here with a ClassCastException.
    injectFields((WidgetCollectionFactory) instance);
  }

  public WidgetCollectionInjector(Provider<BaseEventDao> dataSourceProvider, Provider<EventImageLoader> imageryProvider) {  
    assert dataSourceProvider != null;
    this.dataSourceProvider = dataSourceProvider;
    assert imageryProvider != null;
    this.imageryProvider = imageryProvider;
  }

  public static MembersInjector<WidgetCollectionFactory> create(Provider<BaseEventDao> dataSourceProvider, Provider<EventImageLoader> imageryProvider) {  
    return new WidgetCollectionInjector(dataSourceProvider, imageryProvider);
  }

  public void injectFields(WidgetCollectionFactory instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection takes new values from the providers at the time it runs.
    instance.dataSource = dataSourceProvider.get();
    instance.imagery = imageryProvider.get();
  }
}
