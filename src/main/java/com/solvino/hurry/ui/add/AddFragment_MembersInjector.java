/*
 * Supplies an AddFragment with its presenter: each injectMembers call fetches a presenter from the
 * provider and writes it into the fragment's presenter field.
 */
package com.solvino.hurry.ui.add;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddFragment_MembersInjector implements MembersInjector<AddFragment> {
  private final Provider<AddContract.Presenter> presenterProvider;

  public AddFragment_MembersInjector(Provider<AddContract.Presenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddFragment> create(
      Provider<AddContract.Presenter> presenterProvider) {
    return new AddFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AddFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per injection, so whether fragments share a presenter depends on the
    // provider's scope.
    instance.presenter = presenterProvider.get();
  }

}
