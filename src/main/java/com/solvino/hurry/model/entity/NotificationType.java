/*
 * Notification modes, saved by constant name; null is kept as null.
 */
package com.solvino.hurry.model.entity;

public enum NotificationType {
  ALL, SOME, NONE, STICKY, DAYS_BEFORE
}
