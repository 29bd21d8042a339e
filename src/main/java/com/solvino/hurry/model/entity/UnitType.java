/*
 * Time unit choices, saved by constant name (or null) through TypeConverters.
 */
package com.solvino.hurry.model.entity;

public enum UnitType {
  DAYS, WEEKS, MONTHS
}
