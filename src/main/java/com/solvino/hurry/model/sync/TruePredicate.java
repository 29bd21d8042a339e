package com.solvino.hurry.model.sync;

import c.a.d.h;

import d.e.b.Intrinsics;

/**
 * Lets an item through only when its Boolean is true; the value itself is the verdict.
 */
final class TruePredicate<T> implements h {
   public static final TruePredicate INSTANCE = new TruePredicate<>();

   public final Boolean isTrue(Boolean it) {
      Intrinsics.b(it, "it");
      return it;
   }

   @Override
   public boolean a(Object value) {
      return this.isTrue((Boolean)value);
   }
}
