/*
 * Sets the data field of a WidgetUpdateReceiver to the BaseEventDao from its only provider.
 * injectMembers casts its argument and calls injectReceiver, which throws on a null instance
 * before assigning the field.
 */
package com.solvino.hurry.widgets;

import dagger.MembersInjector;

import com.solvino.hurry.model.source.BaseEventDao;

import javax.inject.Provider;

public final class WidgetUpdateReceiverInjector implements MembersInjector {
  private final Provider<BaseEventDao> dataSourceProvider;

  @Override
  public void injectMembers(Object instance) {
    injectReceiver((WidgetUpdateReceiver) instance);
  }

  public WidgetUpdateReceiverInjector(Provider<BaseEventDao> dataSourceProvider) {  
    // This null check runs only when assertions are enabled.
    assert dataSourceProvider != null;
    this.dataSourceProvider = dataSourceProvider;
  }

  public static MembersInjector<WidgetUpdateReceiver> create(Provider<BaseEventDao> dataSourceProvider) {  
    return new WidgetUpdateReceiverInjector(dataSourceProvider);
  }

  public void injectReceiver(WidgetUpdateReceiver instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each injection.
    instance.data = dataSourceProvider.get();
  }
}
