/*
 * Wraps the static helpers of RxExtensionsKt for Kotlin callers and adds no logic; the JVM class
 * is named RxExtensions, so it does not clash with RxExtensionsKt.
 */
@file:JvmName("RxExtensions")

package com.solvino.hurry.model.annotation

import com.solvino.hurry.model.entity.Event
import io.reactivex.Flowable
import io.reactivex.Maybe

/*
 * The helpers of RxExtensionsKt as the extension functions its Kotlin callers use.
 */

fun <T> Maybe<T>.subscribeOnIoObserveOnMain(): Maybe<T> = RxExtensionsKt.subscribeOnIoObserveOnMain(this)

/**
 * Renamed on the JVM because the extension above compiles to a static method with this same
 * signature.
 */
@JvmName("subscribeOnIoObserveOnMainOf")
fun <T> subscribeOnIoObserveOnMain(source: Maybe<T>): Maybe<T> = RxExtensionsKt.subscribeOnIoObserveOnMain(source)

fun <T> Maybe<T>.asyncIf(async: Boolean): Maybe<T> = RxExtensionsKt.asyncIf(this, async)

fun <T> Flowable<T>.asyncIf(async: Boolean): Flowable<T> = RxExtensionsKt.asyncIf(this, async)

/**
 * Same as asyncIf, but async defaults to true.
 */
fun <T> Maybe<T>.threadMeUp(async: Boolean = true): Maybe<T> = RxExtensionsKt.asyncIf(this, async)

fun Maybe<List<Event>>.sortByNextTimeAsc(): Maybe<List<Event>> = RxExtensionsKt.sortByNextTimeAsc(this)

fun Flowable<List<Event>>.sortByNextTimeAsc(): Flowable<List<Event>> = RxExtensionsKt.sortByNextTimeAsc(this)
