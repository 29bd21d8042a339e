/*
 * Converts between entity enums, Uri and boolean values and the text or integer values the
 * database stores. Enums are stored by constant name, so reordering constants is harmless.
 * Renaming a constant, though, makes valueOf throw IllegalArgumentException when it reads rows
 * saved under the old name. EventType is the one converter that turns null into a real value.
 */
package com.solvino.hurry.model.source;

import android.net.Uri;

import com.solvino.hurry.model.entity.EventType;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.entity.RecurAnnualMonth;
import com.solvino.hurry.model.entity.RecurAnnualType;
import com.solvino.hurry.model.entity.RecurAnnualWeekday;
import com.solvino.hurry.model.entity.RecurType;
import com.solvino.hurry.model.entity.UnitType;

public final class TypeConverters {

  /**
   * A null type is written as OTHER, which suits the NOT NULL type column. A null column value
   * also reads back as OTHER, so null never survives a round trip.
   */
  public final String eventTypeToString(EventType type) {
    return type == null ? EventType.OTHER.name() : type.name();
  }

  public final EventType stringToEventType(String value) {
    return value == null ? EventType.OTHER : EventType.valueOf(value);
  }

  public final String photoTypeToString(PhotoType type) {
    // The remaining enum converters pass null through unchanged in both directions. A non-null
    // value round-trips by name, for example PhotoType.USER becomes "USER" and then USER again.
    return type == null ? null : type.name();
  }

  public final PhotoType stringToPhotoType(String value) {
    return value == null ? null : PhotoType.valueOf(value);
  }

  public final String unitTypeToString(UnitType type) {
    return type == null ? null : type.name();
  }

  public final UnitType stringToUnitType(String value) {
    return value == null ? null : UnitType.valueOf(value);
  }

  public final String notificationTypeToString(NotificationType type) {
    return type == null ? null : type.name();
  }

  public final NotificationType stringToNotificationType(String value) {
    return value == null ? null : NotificationType.valueOf(value);
  }

  public final String recurTypeToString(RecurType type) {
    return type == null ? null : type.name();
  }

  public final RecurType stringToRecurType(String value) {
    return value == null ? null : RecurType.valueOf(value);
  }

  public final String uriToString(Uri uri) {
    return uri == null ? null : uri.toString();
  }

  public final Uri stringToUri(String value) {
    // Uri.parse does not validate its input, so any stored text reads back as some Uri.
    return value == null ? null : Uri.parse(value);
  }

  public final String recurAnnualTypeToString(RecurAnnualType type) {
    return type == null ? null : type.name();
  }

  public final RecurAnnualType stringToRecurAnnualType(String value) {
    return value == null ? null : RecurAnnualType.valueOf(value);
  }

  public final String recurAnnualMonthToString(RecurAnnualMonth month) {
    return month == null ? null : month.name();
  }

  public final RecurAnnualMonth stringToRecurAnnualMonth(String value) {
    return value == null ? null : RecurAnnualMonth.valueOf(value);
  }

  public final String recurAnnualWeekdayToString(RecurAnnualWeekday weekday) {
    return weekday == null ? null : weekday.name();
  }

  public final RecurAnnualWeekday stringToRecurAnnualWeekday(String value) {
    return value == null ? null : RecurAnnualWeekday.valueOf(value);
  }

  /**
   * true is stored as 1 and false as 0.
   */
  public final int booleanToInt(boolean value) {
    return value ? 1 : 0;
  }

  /**
   * Only 1 reads as true; 0, 2 and -1 all read as false.
   */
  public final boolean intToBoolean(int value) {
    return value == 1;
  }
}
