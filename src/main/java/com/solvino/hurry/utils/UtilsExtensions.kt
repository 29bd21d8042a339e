/*
 * Every function and property here passes its arguments straight to the UtilsKt helper of the same
 * name, so the logic itself lives only in UtilsKt.
 */
@file:JvmName("UtilsExtensions")

package com.solvino.hurry.utils

import android.graphics.Typeface
import android.support.v7.widget.Toolbar

/*
 * The helpers of UtilsKt in the extension and top-level forms its Kotlin callers use.
 */

fun Int.dpToPx(): Float = UtilsKt.dpToPx(this)

val Int.dpToPx: Float
  get() = UtilsKt.dpToPx(this)

/**
 * Without this name, both this function and the extension function above would compile to a static
 * dpToPx(int) in UtilsExtensions and clash; Kotlin callers still write dpToPx(4).
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Float = UtilsKt.dpToPx(dp)

fun randomInRange(from: Double, to: Double): Double = UtilsKt.randomInRange(from, to)

fun Toolbar.tintToolbar(color: Int) = UtilsKt.tintToolbar(this, color)

fun String.truncateAt(vararg chars: Char): String = UtilsKt.truncateAt(this, *chars)

fun postDelayed(delay: Long, runnable: () -> Unit) = UtilsKt.postDelayed(delay, runnable)

fun getBlackTypeface(): Typeface = UtilsKt.getBlackTypeface()
