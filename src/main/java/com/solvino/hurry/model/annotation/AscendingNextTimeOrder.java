package com.solvino.hurry.model.annotation;

import com.solvino.hurry.model.entity.Event;

import java.util.Comparator;

/**
 * Same earliest-first rule as AscendingNextTimeComparator, for the Flowable overload; ties give 0
 * and keep their incoming order.
 */
final class AscendingNextTimeOrder<T> implements Comparator {
   public static final AscendingNextTimeOrder INSTANCE = new AscendingNextTimeOrder<>();

   public final int compareNextTime(Event $receiver, Event other) {
      byte order;
      if ($receiver.getNextTime() < other.getNextTime()) {
         order = -1;
      } else if ($receiver.getNextTime() == other.getNextTime()) {
         order = 0;
      } else {
         order = 1;
      }

      return order;
   }

   @Override
   public int compare(Object o1, Object o2) {
      return this.compareNextTime((Event)o1, (Event)o2);
   }
}
