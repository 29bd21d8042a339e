/*
 * Orders Event objects by next time, earliest first, as a raw Comparator; its shared INSTANCE is
 * what sortWith receives for Maybe lists of events.
 */
package com.solvino.hurry.model.annotation;

import com.solvino.hurry.model.entity.Event;

import java.util.Comparator;

final class AscendingNextTimeComparator<T> implements Comparator {
   public static final AscendingNextTimeComparator INSTANCE = new AscendingNextTimeComparator<>();

   /**
    * Returns -1, 0 or 1 from two comparisons; next times 5 and 9 give -1, so 5 sorts first.
    */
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
