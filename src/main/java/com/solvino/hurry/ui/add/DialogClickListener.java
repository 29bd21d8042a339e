/*
 * Adapts a two-argument function to a dialog click listener. On every click it passes the dialog
 * and the clicked button index to the function and requires the result to be non-null.
 */
package com.solvino.hurry.ui.add;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

final class DialogClickListener implements DialogInterface.OnClickListener {

  private final Function2 handler;

  DialogClickListener(Function2 handler) {
    this.handler = handler;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intrinsics.checkExpressionValueIsNotNull(
      handler.invoke(dialog, which), "invoke(...)");
  }
}
