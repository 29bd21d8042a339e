/*
 * Static helpers that move RxJava Maybe, Flowable and Observable chains between threads and sort
 * the lists they emit. subscribeOnIo runs the upstream work on the io scheduler, observeOnMain
 * delivers results on the Android main thread, and the combined forms apply the first and then the
 * second. asyncIf adds that pair only when its flag is true and otherwise returns the stream
 * unchanged. sortWith maps each emitted list through Collections.sort with a given comparator, and
 * the next-time helpers supply the ascending or descending Event comparators for it.
 */
package com.solvino.hurry.model.annotation;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.solvino.hurry.model.entity.Event;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RxExtensionsKt {
   /**
    * Sets the thread on which the source is subscribed to and does its work; where results are
    * delivered is left to any later observeOn.
    */
   public static final <T> Maybe<T> subscribeOnIo(Maybe<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return $receiver.subscribeOn(Schedulers.io());
   }

   /**
    * Switches delivery of items, completion and errors to the Android main thread for every
    * operator placed after this call.
    */
   public static final <T> Maybe<T> observeOnMain(Maybe<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return $receiver.observeOn(AndroidSchedulers.mainThread());
   }

   /**
    * Order matters: subscribeOn first and observeOn last, so the work runs on io and downstream
    * subscribers receive results on the main thread.
    */
   public static final <T> Maybe<T> subscribeOnIoObserveOnMain(Maybe<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Maybe io = subscribeOnIo($receiver);
      Intrinsics.checkExpressionValueIsNotNull(io, "this.async()");
      return observeOnMain(io);
   }

   /**
    * threadMeUp is the name its callers give subscribeOnIoObserveOnMain.
    */
   public static final <T> Maybe<T> threadMeUp(Maybe<T> $receiver) {
      return subscribeOnIoObserveOnMain($receiver);
   }

   /**
    * With async false the receiver is returned as is and runs on whatever thread subscribes to it;
    * with true it gets the io and main-thread pair.
    */
   public static final <T> Maybe<T> asyncIf(Maybe<T> $receiver, boolean async) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      if (async) {
         Maybe io = subscribeOnIo($receiver);
         Intrinsics.checkExpressionValueIsNotNull(io, "this.async()");
         $receiver = observeOnMain(io);
      }

      return $receiver;
   }

   public static final <T> Flowable<T> subscribeOnIo(Flowable<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return $receiver.subscribeOn(Schedulers.io());
   }

   public static final <T> Flowable<T> observeOnMain(Flowable<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return $receiver.observeOn(AndroidSchedulers.mainThread());
   }

   public static final <T> Flowable<T> subscribeOnIoObserveOnMain(Flowable<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Flowable io = subscribeOnIo($receiver);
      Intrinsics.checkExpressionValueIsNotNull(io, "this.async()");
      return observeOnMain(io);
   }

   /**
    * Flowable form of asyncIf: the io and main-thread switch is added only when async is true.
    */
   public static final <T> Flowable<T> asyncIf(Flowable<T> $receiver, boolean async) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      if (async) {
         Flowable io = subscribeOnIo($receiver);
         Intrinsics.checkExpressionValueIsNotNull(io, "this.async()");
         $receiver = observeOnMain(io);
      }

      return $receiver;
   }

   public static final <T> Observable<T> subscribeOnIo(Observable<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return $receiver.subscribeOn(Schedulers.io());
   }

   public static final <T> Observable<T> observeOnMain(Observable<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return $receiver.observeOn(AndroidSchedulers.mainThread());
   }

   public static final <T> Observable<T> subscribeOnIoObserveOnMain(Observable<T> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Observable io = subscribeOnIo($receiver);
      Intrinsics.checkExpressionValueIsNotNull(io, "this.async()");
      return observeOnMain(io);
   }

   /**
    * Sorts the emitted list in place and re-emits the same list object, so any other holder of it
    * sees the new order; Collections.sort needs a mutable list and is stable, so elements
    * comparing as 0 keep their order.
    */
   public static final <T> Maybe<List<T>> sortWith(Maybe<List<T>> $receiver, final Comparator<T> comparator) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Intrinsics.checkParameterIsNotNull(comparator, "comparator");
      return $receiver.map((Function)(new Function() {
         public final List<T> sortList(List<T> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            Collections.sort(it, comparator);
            return it;
         }

         @Override
         public Object apply(Object o) {
            return sortList((List<T>)o);
         }
      }));
   }

   /**
    * Same in-place, stable sort as the overload above, for the Flowable type.
    */
   public static final <T> Flowable<List<T>> sortWith(Flowable<List<T>> $receiver, final Comparator<T> comparator) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Intrinsics.checkParameterIsNotNull(comparator, "comparator");
      return $receiver.map((Function)(new Function() {
         public final List<T> sortList(List<T> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            Collections.sort(it, comparator);
            return it;
         }

         @Override
         public Object apply(Object o) {
            return sortList((List<T>)o);
         }
      }));
   }

   /**
    * Earliest next time first; an empty list passes through unchanged.
    */
   public static final Maybe<List<Event>> sortByNextTimeAsc(Maybe<List<Event>> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return sortWith($receiver, (Comparator)AscendingNextTimeComparator.INSTANCE);
   }

   /**
    * Latest next time first; events with equal next times keep the order they were emitted in.
    */
   public static final Maybe<List<Event>> sortByNextTimeDesc(Maybe<List<Event>> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return sortWith($receiver, (Comparator)DescendingNextTimeComparator.INSTANCE);
   }

   /**
    * Uses the Order comparators, which rank exactly like the Comparator ones used by the Maybe
    * overloads.
    */
   public static final Flowable<List<Event>> sortByNextTimeAsc(Flowable<List<Event>> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return sortWith($receiver, (Comparator)AscendingNextTimeOrder.INSTANCE);
   }

   /**
    * Flowable form of the latest-first sort, using DescendingNextTimeOrder.
    */
   public static final Flowable<List<Event>> sortByNextTimeDesc(Flowable<List<Event>> $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      return sortWith($receiver, (Comparator)DescendingNextTimeOrder.INSTANCE);
   }
}
