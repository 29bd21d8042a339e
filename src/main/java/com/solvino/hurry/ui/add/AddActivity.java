/*
 * Hosts an AddFragment inside a permission-handling fragment activity and carries its state across
 * recreation. onCreate stores any restored bundle before calling the superclass, and
 * createFragment passes that bundle to the new fragment as its arguments. onSaveInstanceState lets
 * the current fragment write its own state into the outgoing bundle. The window is laid out behind
 * a transparent status bar.
 */
package com.solvino.hurry.ui.add;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solvino.hurry.utils.api.LocationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AddActivity extends LocationHelper.PermissionFragmentActivity<AddFragment> {

  private Bundle savedState;

  @Override
  public AddFragment createFragment() {
    AddFragment fragment = new AddFragment();
    // On a first launch no bundle has been stored, so the fragment starts with no arguments.
    if (savedState != null) {
      fragment.setArguments(savedState);
    }
    return fragment;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Intrinsics.checkParameterIsNotNull(outState, "outState");

    super.onSaveInstanceState(outState);
    ((AddFragment) getCurrentFragment()).saveInstanceState(outState);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Stored before super.onCreate so the bundle is already available if the fragment is created
    // during that call.
    if (savedInstanceState != null) {
      savedState = savedInstanceState;
    }

    super.onCreate(savedInstanceState);

    Window window = getWindow();
    Intrinsics.checkExpressionValueIsNotNull(window, "window");
    View decorView = window.getDecorView();
    Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");

    // Content is laid out behind the status bar, and the transparent color set below lets it show
    // through.
    decorView.setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    Window statusWindow = getWindow();
    Intrinsics.checkExpressionValueIsNotNull(statusWindow, "window");

    statusWindow.setStatusBarColor(Color.TRANSPARENT);
  }

}
