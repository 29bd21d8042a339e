/*
 * Holds a span split into days, hours, minutes and seconds, each a mutable Int.
 */
package com.solvino.hurry.model.entity

data class TimeUntil(var days: Int, var hours: Int, var minutes: Int, var seconds: Int)
