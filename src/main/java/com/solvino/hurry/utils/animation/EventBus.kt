package com.solvino.hurry.utils.animation

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide bus: post() hands a value to every current observer; observe(x) sees only posts equal
 * to x. The wallpaper's receivers post the lock state here and its engine observes it.
 */
class EventBus {

  enum class LockAction { LOCKED, UNLOCKED }

  private val subject = PublishSubject.create<Any>()

  fun post(value: Any) = subject.onNext(value)

  fun <T : Any> observe(value: T): Observable<T> = subject.filter { it == value }.map { value }
}
