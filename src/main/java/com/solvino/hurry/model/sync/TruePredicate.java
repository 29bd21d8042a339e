/*
 * Predicate whose result is the Boolean item itself, so false items are filtered out; a null item
 * is rejected by the parameter check.
 */
package com.solvino.hurry.model.sync;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class TruePredicate<T> implements Predicate {
   public static final TruePredicate INSTANCE = new TruePredicate<>();

   public final Boolean isTrue(Boolean it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it;
   }

   @Override
   public boolean test(Object value) {
      return this.isTrue((Boolean)value);
   }
}
