/*
 * Callable that returns true on every call; DriveDataSource.isAvailable builds its Maybe from it.
 */
package com.solvino.hurry.model.sync;

import java.util.concurrent.Callable;

final class TrueCallable<V> implements Callable {
   public static final TrueCallable INSTANCE = new TrueCallable<>();

   public final boolean isTrue() {
      return true;
   }

   @Override
   public Object call() {
      return isTrue();
   }
}
