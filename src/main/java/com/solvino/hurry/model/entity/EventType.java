/*
 * Event categories, saved in the database by constant name.
 */
package com.solvino.hurry.model.entity;

public enum EventType {
  HOLIDAY, WEDDING, CONCERT, BIRTHDAY, PARTY, CONVENTION, SUBSCRIPTION, OTHER, TRIP, MOVING,
  SPORT, ANNIVERSARY, FLIGHT, SCHOOL, MOVIE, ANNOUNCEMENT, GAMING
}
