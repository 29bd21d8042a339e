package com.solvino.hurry.model.annotation;

import com.solvino.hurry.model.entity.Event;

import java.util.Comparator;

/**
 * Same latest-first rule as DescendingNextTimeComparator, for the Flowable overload; ties give 0,
 * so a stable sort keeps their order.
 */
final class DescendingNextTimeOrder<T> implements Comparator {
   public static final DescendingNextTimeOrder INSTANCE = new DescendingNextTimeOrder<>();

   public final int compareNextTime(Event $receiver, Event other) {
      byte order;
      if (other.getNextTime() < $receiver.getNextTime()) {
         order = -1;
      } else if (other.getNextTime() == $receiver.getNextTime()) {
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
