/*
 * Orders Event objects by next time, latest first, by comparing the other event against the
 * receiver; its shared INSTANCE serves the Maybe descending sort.
 */
package com.solvino.hurry.model.annotation;

import com.solvino.hurry.model.entity.Event;

import java.util.Comparator;

final class DescendingNextTimeComparator<T> implements Comparator {
   public static final DescendingNextTimeComparator INSTANCE = new DescendingNextTimeComparator<>();

   /**
    * Operands are swapped compared with the ascending rule, so next times 5 and 9 give 1 and 9
    * sorts before 5.
    */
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
