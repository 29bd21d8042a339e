/*
 * Chooses the unit, the label string resource and the count used to show how far an event lies in
 * the past or future, turning day counts into months or weeks.
 */
package com.solvino.hurry.model.annotation;

import com.count.dowsan.R;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.UnitType;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

public final class UnitFormatter {
   public static final UnitFormatter INSTANCE = new UnitFormatter();

   private UnitFormatter() {
   }

   public final Triple<UnitType, Integer, Integer> describeUnits(Event event, boolean since) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      int timeToUse = ((Number)(since ? event.getCorrectedTimeSince().getFirst() : event.getCorrectedTimeUntil().getFirst())).intValue();
      Triple result;
      // Months need at least 30 days ahead unless counting since: 45 days until gives round(1.5) =
      // 2 months, while 20 days until falls through to DAYS with a count of 20.
      if (event.getUnits() == UnitType.MONTHS && (since || timeToUse >= 30)) {
         result = new Triple(UnitType.MONTHS, R.string.months, (int)Math.round((double)timeToUse / 30.0D));
      } else if (event.getUnits() == UnitType.WEEKS && (since || timeToUse >= 7)) {
         result = new Triple(UnitType.WEEKS, R.string.weeks, (int)Math.round((double)timeToUse / 7.0D));
      } else {
         result = new Triple(UnitType.DAYS, R.string.days, timeToUse);
      }

      return result;
   }
}
