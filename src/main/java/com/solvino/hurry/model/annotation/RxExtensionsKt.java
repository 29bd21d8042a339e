package com.solvino.hurry.model.annotation;

import c.a.h_2;
import c.a.q;

import com.solvino.hurry.model.entity.Event;

import d.e.b.Intrinsics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers shared by three stream types: each gets subscribeOnIo, observeOnMain and the combined
 * pair, and two of them also get sortWith.
 */
public final class RxExtensionsKt {
   public static final <T> h_2<T> subscribeOnIo(h_2<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return $receiver.b(c.a.g.a_2.b());
   }

   public static final <T> h_2<T> observeOnMain(h_2<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return $receiver.a(c.a.a.b.a_2.a());
   }

   /**
    * Applies subscribeOnIo first and observeOnMain to its result, the same order asyncIf uses, so
    * both build the same chain.
    */
   public static final <T> h_2<T> subscribeOnIoObserveOnMain(h_2<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      h_2 io = subscribeOnIo($receiver);
      Intrinsics.a(io, "this.async()");
      return observeOnMain(io);
   }

   /**
    * With async false the receiver comes back unchanged and keeps whatever threading it already
    * had.
    */
   public static final <T> h_2<T> asyncIf(h_2<T> $receiver, boolean async) {
      Intrinsics.b($receiver, "$receiver");
      if (async) {
         h_2 io = subscribeOnIo($receiver);
         Intrinsics.a(io, "this.async()");
         $receiver = observeOnMain(io);
      }

      return $receiver;
   }

   public static final <T> c.a.d_2<T> subscribeOnIo(c.a.d_2<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return $receiver.b(c.a.g.a_2.b());
   }

   public static final <T> c.a.d_2<T> observeOnMain(c.a.d_2<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return $receiver.a(c.a.a.b.a_2.a());
   }

   public static final <T> c.a.d_2<T> subscribeOnIoObserveOnMain(c.a.d_2<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      c.a.d_2 io = subscribeOnIo($receiver);
      Intrinsics.a(io, "this.async()");
      return observeOnMain(io);
   }

   public static final <T> c.a.d_2<T> asyncIf(c.a.d_2<T> $receiver, boolean async) {
      Intrinsics.b($receiver, "$receiver");
      if (async) {
         c.a.d_2 io = subscribeOnIo($receiver);
         Intrinsics.a(io, "this.async()");
         $receiver = observeOnMain(io);
      }

      return $receiver;
   }

   public static final <T> q<T> subscribeOnIo(q<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return $receiver.b(c.a.g.a_2.b());
   }

   public static final <T> q<T> observeOnMain(q<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return $receiver.a(c.a.a.b.a_2.a());
   }

   public static final <T> q<T> subscribeOnIoObserveOnMain(q<T> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      q io = subscribeOnIo($receiver);
      Intrinsics.a(io, "this.async()");
      return observeOnMain(io);
   }

   /**
    * Sorts each emitted list in place and passes on the same list, so the list must be mutable and
    * any other holder sees the new order. Collections.sort is stable, so events that compare equal
    * keep their incoming order.
    */
   public static final <T> h_2<List<T>> sortWith(h_2<List<T>> $receiver, final Comparator<T> comparator) {
      Intrinsics.b($receiver, "$receiver");
      Intrinsics.b(comparator, "comparator");
      return $receiver.b((c.a.d.f_2)(new c.a.d.f_2() {
         public final List<T> sortList(List<T> it) {
            Intrinsics.b(it, "it");
            Collections.sort(it, comparator);
            return it;
         }

         @Override
         public Object a(Object o) {
            return sortList((List<T>)o);
         }
      }));
   }

   /**
    * Same in-place, stable sort as the overload above, for the c.a.d_2 type.
    */
   public static final <T> c.a.d_2<List<T>> sortWith(c.a.d_2<List<T>> $receiver, final Comparator<T> comparator) {
      Intrinsics.b($receiver, "$receiver");
      Intrinsics.b(comparator, "comparator");
      return $receiver.a((c.a.d.f_2)(new c.a.d.f_2() {
         public final List<T> sortList(List<T> it) {
            Intrinsics.b(it, "it");
            Collections.sort(it, comparator);
            return it;
         }

         @Override
         public Object a(Object o) {
            return sortList((List<T>)o);
         }
      }));
   }

   public static final h_2<List<Event>> sortByNextTimeAsc(h_2<List<Event>> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return sortWith($receiver, (Comparator)AscendingNextTimeComparator.INSTANCE);
   }

   public static final h_2<List<Event>> sortByNextTimeDesc(h_2<List<Event>> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return sortWith($receiver, (Comparator)DescendingNextTimeComparator.INSTANCE);
   }

   /**
    * Uses the Order comparators, which rank exactly like the Comparator ones used by the h_2
    * overloads.
    */
   public static final c.a.d_2<List<Event>> sortByNextTimeAsc(c.a.d_2<List<Event>> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return sortWith($receiver, (Comparator)AscendingNextTimeOrder.INSTANCE);
   }

   public static final c.a.d_2<List<Event>> sortByNextTimeDesc(c.a.d_2<List<Event>> $receiver) {
      Intrinsics.b($receiver, "$receiver");
      return sortWith($receiver, (Comparator)DescendingNextTimeOrder.INSTANCE);
   }
}
