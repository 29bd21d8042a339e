/*
 * Drives a pulse aligned to the wall-clock second: start posts a self-rescheduling runnable that
 * fires just after each second boundary, calls onTick on every registered Ticker, then plays a
 * scale from 1 to 1.35 and, after duration ms, back to 1, feeding each frame to onProgress. The
 * running flag gates the loop, and stop clears it and drops all pending handler posts. reset sends
 * an immediate tick and a resting progress of 1 without animating.
 */
package com.solvino.hurry.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler

class AnimationTicker {

  interface Ticker {
    fun onTick(): Unit
    fun onProgress(value: Float): Unit
  }

  val tickers = arrayListOf<Ticker>()
  val duration: Long = 350
  private val handler: Handler = Handler()
  private var running = false
  private val changeAnimator: ValueAnimator by lazy {
    ObjectAnimator.ofFloat(1f, 1.35f).apply {
      duration = this@AnimationTicker.duration
      interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
      addUpdateListener { animator ->
        tickers.forEach {
          it.onProgress(animator.animatedValue as Float)
        }
      }
    }
  }
  private val releaseAnimator: ValueAnimator by lazy {
    ObjectAnimator.ofFloat(1.35f, 1f).apply {
      duration = 200
      interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()

      addUpdateListener { animator ->
        tickers.forEach {
          it.onProgress(animator.animatedValue as Float)
        }
      }
    }
  }

  fun addTicker(ticker: Ticker) {
    // Duplicates are ignored so a ticker is never notified twice per event.
    if (!tickers.contains(ticker)) tickers.add(ticker)
  }

  fun removeTicker(ticker: Ticker) {
    tickers.remove(ticker)
  }

  fun start() {
    if (running) return
    running = true

    // First tick lands on the next full second, then it reschedules itself every second
    handler.postDelayed(object : Runnable {
      override fun run() {
        if (running) {

          // Clearing every queued post keeps only one tick loop alive.
          handler.removeCallbacksAndMessages(null)
          // The extra 10 ms lands the next run just past the boundary, so it reads a fresh second;
          // at x.995 the wait is 5 + 10 = 15 ms.
          handler.postDelayed(this, delayToNextSecond() + 10)

          tickers.forEach {
            it.onTick()
          }

          changeAnimator.start()

          // The release waits 350 ms for the change animation to end, so one pulse takes 550 ms.
          handler.postDelayed(object : Runnable {
            override fun run() {
              releaseAnimator.start()
            }
          }, duration)
        }
      }
    }, delayToNextSecond())
  }

  fun tick() = reset()

  fun reset() {
    tickers.forEach {
      it.onTick()
    }
    tickers.forEach {
      it.onProgress(1f)
    }
  }

  fun delayToNextSecond(): Long {
    val second = 1000L
    // At a time ending in 250 ms this gives 750; exactly on a second it gives 1000, never 0.
    return second - (System.currentTimeMillis() % second)
  }

  fun stop() {
    running = false
    handler.removeCallbacksAndMessages(null)
  }

}
