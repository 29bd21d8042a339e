/*
 * Runs a live wallpaper that cycles through upcoming events, giving each one a five-second slot
 * with a countdown and animated circles. The service injects an event source and a bus, then turns
 * screen-off and user-present broadcasts into lock actions that the engine subscribes to so it can
 * hide or show the text. onCreateEngine waits for the first emission of events sorted by next time
 * and hands that list to the engine, which keeps it for its whole life. Each frame takes its
 * animation phase from the wall clock modulo the slot length, and Keyframes and Switcher turn that
 * phase into blended or stepped values. drawCountdown reads the lateinit framers that
 * onSurfaceChanged assigns, so surface setup has to come before the first drawn frame.
 */
package com.solvino.hurry.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.Typeface
import android.service.wallpaper.WallpaperService
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.SurfaceHolder
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.count.dowsan.R
import com.solvino.hurry.model.annotation.sortByNextTimeAsc
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.ColorUtils
import com.solvino.hurry.utils.animation.EventBus
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Each access calls getGradient again, so the engine caches the shaders it builds from these pairs
 * by event id instead of rebuilding them every frame.
 */
private val Event.gradient get() = getGradient()

class CountdownWallpaperService : AnimatedWallpaperService() {
    @Inject
    lateinit var data: BaseEventDao

    @Inject
    lateinit var bus: EventBus

    private val receivers = ArrayList<BroadcastReceiver>()

    override fun onCreate() {
        super.onCreate()

        // Injection fills data and bus; onCreateEngine needs data and both receivers post to bus,
        // so this has to run before either is used.
        App.appComponentLazy.value.component.build().inject(this)

        // Register an event for when the phone gets unlocked, so we can reveal the countdown text
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                bus.post(EventBus.LockAction.UNLOCKED)
            }
        }.also { receivers.add(it) }, IntentFilter(Intent.ACTION_USER_PRESENT))

        // Register an event for when the phone gets locked, so we can hide the countdown text
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                bus.post(EventBus.LockAction.LOCKED)
            }
        }.also { receivers.add(it) }, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onDestroy() {
        // Every receiver registered in onCreate was added to this list, so each one is
        // unregistered here before the service goes away.
        receivers.forEach { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onCreateEngine(): WallpaperService.Engine {
        // blockingFirst holds the calling thread until the source emits once. Events created after
        // this point do not appear until a new engine is made.
        val events = data.observeEventsFrom(System.currentTimeMillis()).sortByNextTimeAsc()
                .blockingFirst()

        return CountdownEngine(events, bus)
    }

    private inner class CountdownEngine(private val events: List<Event>, private val bus: EventBus) : AnimationEngine() {

        /**
         * The three geometry values are computed on first access from the width and height at that
         * moment and are not recomputed afterwards. For example, 1080x1920 gives a radius of 324,
         * a center x of 540 and a center y of 768.
         */
        private val bigRadius by lazy {
            width * 0.3f
        }
        private val bigX by lazy {
            width / 2f
        }
        private val bigY by lazy {
            height * 0.4f
        }
        /**
         * Timestamps divided by the slot length are never negative, so starting at -1 forces the
         * first drawn frame to build the time labels.
         */
        private var currentSlot = -1L
        /**
         * Toggled from the bus subscriptions in onCreate. Only the text drawing checks it; the
         * circles keep animating while the screen is locked.
         */
        private var textVisible = true
        private val subscriptions = CompositeDisposable()

        lateinit var framerBackground: Keyframes
        lateinit var framerSmallScale: Keyframes
        lateinit var framerSmallRotation: Keyframes
        lateinit var framerTranslateFactor: Keyframes
        lateinit var framerTextTransition: Keyframes
        lateinit var framerTextRotationTransition: Keyframes
        lateinit var framerBigOpacity: Keyframes

        private var xPixels = 0
        private var yPixels = 0
        var height = 0
            private set
        var width = 0
            private set
        private lateinit var textSwitcher: Switcher<String>
        private lateinit var labelSwitcher: Switcher<String>

        private val backgroundPaint = Paint()
        private val bigCirclePaint = Paint()
        private val smallCirclePaint = Paint()
        private val textPaint = Paint()
        private val labelPaint = Paint()

        private val bigGradients = HashMap<String, Shader>()
        private val backgroundGradients = HashMap<String, Shader>()
        private val smallGradients = HashMap<String, Shader>()

        /**
         * Milliseconds within one slot. The countdown shows days from 0, hours from 1500, minutes
         * from 2500 and seconds from 3500, then fades out at 4500 before the 4600 to 5000
         * hand-off.
         */
        private val cycleDuration = 5000
        private val smallScale = 0.3f
        private val daysTime = 200
        private val hoursTime = 1500
        private val minutesTime = 2500
        private val secondsTime = 3500
        private val fadeOutTime = 4500
        private val transitionPadding = 200
        /**
         * With three events this is 15000 ms for one full pass. With no events it is 0, but
         * drawCountdown returns before using it as a divisor.
         */
        private val cycleTotal = cycleDuration * events.size

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)

            setTouchEventsEnabled(true)

            // Both subscriptions go into one CompositeDisposable so onDestroy can cancel them
            // together.
            subscriptions.add(bus.observe(EventBus.LockAction.LOCKED).subscribe { textVisible = false })
            subscriptions.add(bus.observe(EventBus.LockAction.UNLOCKED).subscribe { textVisible = true })
        }

        override fun onDestroy() {
            subscriptions.dispose()
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            this.width = width
            this.height = height

            // Set up the paints with the standard properties
            // - so we don't need to keep setting them below
            backgroundPaint.isAntiAlias = true
            backgroundPaint.style = Paint.Style.FILL
            bigCirclePaint.isAntiAlias = true
            bigCirclePaint.style = Paint.Style.FILL
            smallCirclePaint.isAntiAlias = true
            smallCirclePaint.style = Paint.Style.FILL
            // LIGHTEN keeps the lighter value of each channel where the small circle overlaps what
            // is already drawn, so it tints the big circle rather than covering it.
            smallCirclePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
            textPaint.isAntiAlias = true
            textPaint.style = Paint.Style.FILL
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            labelPaint.isAntiAlias = true
            labelPaint.style = Paint.Style.FILL
            labelPaint.letterSpacing = 0.04f
            labelPaint.textAlign = Paint.Align.CENTER
            labelPaint.typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)

            // This animates the opacity of the second background during the transition
            framerBackground = Keyframes.Builder()
                    .addKeyframe(cycleDuration - 400, 0f)
                    .addKeyframe(cycleDuration, 1f)
                    .build()

            // Animates the small circle during the entire cycle. Grows quickly, and then grows to the big circle's size at the end.
            framerSmallScale = Keyframes.Builder()
                    .addKeyframe(0, 0f)
                    .addKeyframe(300, 1f)
                    .addKeyframe(cycleDuration - 400, 1f)
                    .addKeyframe(cycleDuration, 1 / smallScale)
                    .build()

            // Rotates the small circle a full turn between 300ms and 4300ms of the cycle
            framerSmallRotation = Keyframes.Builder()
                    .addKeyframe(300, 0f)
                    .addKeyframe(4300, 1f)
                    .build()

            // When translateFactor is 0, the small circle sits at the center of the big circle
            framerTranslateFactor = Keyframes.Builder()
                    .addKeyframe(cycleDuration - 400, 1f)
                    .addKeyframe(cycleDuration, 0f)
                    .build()

            // Fades out the big circle at the end of the transition
            framerBigOpacity = Keyframes.Builder()
                    .addKeyframe(cycleDuration - 400, 1f)
                    .addKeyframe(cycleDuration, 0f)
                    .build()

            // This controls the texts opacity so it can fade away and show the next period
            framerTextTransition = Keyframes.Builder()
                    .setInterpolator(LinearInterpolator())
                    .addKeyframe(0, 0f)
                    .addKeyframe(daysTime + transitionPadding, 1f)
                    .addKeyframe(hoursTime - transitionPadding, 1f)
                    .addKeyframe(hoursTime, 0f)
                    .addKeyframe(hoursTime + transitionPadding, 1f)
                    .addKeyframe(minutesTime - transitionPadding, 1f)
                    .addKeyframe(minutesTime, 0f)
                    .addKeyframe(minutesTime + transitionPadding, 1f)
                    .addKeyframe(secondsTime - transitionPadding, 1f)
                    .addKeyframe(secondsTime, 0f)
                    .addKeyframe(secondsTime + transitionPadding, 1f)
                    .addKeyframe(fadeOutTime - transitionPadding, 1f)
                    .addKeyframe(fadeOutTime, 0f)
                    .build()

            // This adds a little rotation to the texts to add a nice effect
            framerTextRotationTransition = Keyframes.Builder()
                    .addKeyframe(0, 0f)
                    .addKeyframe(hoursTime - transitionPadding, 0f)
                    .addKeyframe(hoursTime, 1f)
                    .addKeyframe(hoursTime + 1, -1f)
                    .addKeyframe(hoursTime + transitionPadding, 0f)
                    .addKeyframe(minutesTime - transitionPadding, 0f)
                    .addKeyframe(minutesTime, 0.5f)
                    .addKeyframe(minutesTime + 1, -0.5f)
                    .addKeyframe(minutesTime + transitionPadding, 0f)
                    .addKeyframe(secondsTime - transitionPadding, 0f)
                    .addKeyframe(secondsTime, 0.2f)
                    .addKeyframe(secondsTime + 1, -0.2f)
                    .addKeyframe(secondsTime + transitionPadding, 0f)
                    .build()

            // Width, height and all the framers are set before the base class is told about the
            // surface change.
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onOffsetsChanged(xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float, xPixelOffset: Int, yPixelOffset: Int) {
            xPixels = xPixelOffset
            yPixels = yPixelOffset
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset)
        }

        override fun drawFrame() {
            val holder = surfaceHolder;
            var canvas: Canvas? = null
            try {
                // lockCanvas can return null. The unlock in finally runs only for a canvas that
                // was locked, and it also runs if drawing throws.
                canvas = holder.lockCanvas()
                if (canvas != null)  {
                    drawCountdown(canvas)
                }
            } finally {
                if (canvas != null) holder.unlockCanvasAndPost(canvas)
            }
        }

        /**
         * Example with three events at time 37200: cycle is 2200, so the hours text shows. 37200
         * mod 15000 is 7200, and 7200 / 5000 gives index 1, so next is 2. With one event, next
         * equals current.
         */
        fun drawCountdown(canvas: Canvas) {
            if (events.isEmpty()) return

            // Get the currently showing events, and also the next one for animation purposes
            val cycle = System.currentTimeMillis() % cycleDuration
            // Read before current, so a slot that starts between the two reads is seen next frame.
            val slot = System.currentTimeMillis() / cycleDuration
            val current = (System.currentTimeMillis() % cycleTotal / cycleDuration).toInt()
            val next = (current + 1) % events.size

            val currentEvent = events[current]
            val nextEvent = events[next]

            // The time labels are rebuilt once per slot, when it starts, so the countdown values
            // stay fixed for the rest of that slot, also when one event fills every slot.
            if (currentSlot != slot) {
                updateTimeLabels(currentEvent)
                currentSlot = slot
            }

            // Make sure we fill the canvas with a big black square
            canvas.drawColor(Color.BLACK)

            // Setup the background gradients
            // ---------------------------------------------
            if (!backgroundGradients.containsKey(currentEvent.id)) {
                val pair = pickGradient(currentEvent.gradient)
                backgroundGradients[currentEvent.id] = LinearGradient(0f, bigY, 0f,
                        height.toFloat(), pair.first, pair.second, Shader.TileMode.CLAMP)
            }
            if (!backgroundGradients.containsKey(nextEvent.id)) {
                val pair = pickGradient(nextEvent.gradient)
                backgroundGradients[nextEvent.id] = LinearGradient(0f, bigY, 0f,
                        height.toFloat(), pair.first, pair.second, Shader.TileMode.CLAMP)
            }

            // Background drawing
            // ---------------------------------------------
            val bgOpacity = framerBackground.valueAt(cycle)
            val now = System.currentTimeMillis()
            backgroundPaint.shader = backgroundGradients[currentEvent.id]
            // The two passes use complementary alphas, 1 - bgOpacity for the current background
            // and bgOpacity for the next, so together they cross-fade. Outside the last 400 ms
            // only the current background is drawn, fully opaque.
            backgroundPaint.alpha = ((1 - bgOpacity) * 255).toInt()
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint);
            println(" Lag time ${System.currentTimeMillis() - now} [${System.currentTimeMillis()}]")
            if (bgOpacity > 0) {
                backgroundPaint.shader = backgroundGradients[nextEvent.id]
                backgroundPaint.alpha = (bgOpacity * 255).toInt()
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint);
            }

            // Setup the shaders
            if (!bigGradients.containsKey(currentEvent.id)) {
                val pair = currentEvent.gradient
                bigGradients[currentEvent.id] = LinearGradient(-bigRadius, -bigRadius,
                        bigRadius, bigRadius, pair.first, pair.second, Shader.TileMode.CLAMP)
            }
            if (!bigGradients.containsKey(nextEvent.id)) {
                val pair = nextEvent.gradient
                bigGradients[nextEvent.id] = LinearGradient(-bigRadius, -bigRadius,
                        bigRadius, bigRadius, pair.first, pair.second, Shader.TileMode.CLAMP)
            }
            // Built in coordinates local to the small circle, since it is also drawn after a
            // translate to its own center.
            if (!smallGradients.containsKey(nextEvent.id)) {
                val pair = nextEvent.gradient
                smallGradients[nextEvent.id] = LinearGradient(-bigRadius * smallScale,
                        -bigRadius * smallScale, bigRadius * smallScale * 2,
                        bigRadius * smallScale * 2, pair.first, pair.second, Shader.TileMode.CLAMP)
            }

            // At the very beginning of the transition, large big circle is the current color
            // and small circle is next color
            bigCirclePaint.shader = bigGradients[currentEvent.id]

            // Late in the transition, the small circle takes the big circle gradient of the next event
            if (framerTranslateFactor.valueAt(cycle) < 0.5) {
                smallCirclePaint.shader = bigGradients[nextEvent.id]
            } else {
                smallCirclePaint.shader = smallGradients[nextEvent.id]
            }

            val smallRadius = bigRadius * smallScale * framerSmallScale.valueAt(cycle)
            // This fades to 0 across the last 400 ms, leaving only the grown small circle. Before
            // 4600 valueAt returns the first keyframe's value, 1, so the big circle is opaque
            // again at the start of the next slot.
            bigCirclePaint.alpha = (framerBigOpacity.valueAt(cycle) * 255).toInt()

            // Draw the big circle in the center
            canvas.save()
            canvas.translate(bigX, bigY)
            canvas.drawCircle(0f, 0f, bigRadius, bigCirclePaint)
            canvas.restore()

            // Handle text animations
            // ---------------------------------------------
            val upperText = textSwitcher.valueAt(cycle)

            canvas.save()
            // Rotates around the big circle's center, so the text pivots in place and the label
            // swings with it.
            canvas.rotate(10f * framerTextRotationTransition.valueAt(cycle), bigX, bigY)

            if (textVisible) {
                // Draw the big text
                textPaint.color = currentEvent.colorForText
                textPaint.alpha = (framerTextTransition.valueAt(cycle) * 255).toInt()
                textPaint.textSize = textSizeFor(upperText)
                canvas.drawText(upperText, bigX, textBaselineFor(upperText), textPaint)

                // Draw the little label below it
                labelPaint.color = currentEvent.colorForText
                labelPaint.alpha = (framerTextTransition.valueAt(cycle) * 255).toInt()
                labelPaint.textSize = width * 0.05f
                // The label stays at a fixed size of 5% of the width. With the same alpha as the
                // number, both fade together.
                canvas.drawText(labelSwitcher.valueAt(cycle), bigX, height * 0.48f, labelPaint)
            }

            canvas.restore()

            // Draw the small circle rotating around
            canvas.save()
            // The canvas rotates around the big circle's center and then moves up by
            // translateFactor * bigRadius. The small circle therefore orbits on the big circle's
            // rim and slides into the center as the factor falls to 0.
            canvas.rotate(360f * framerSmallRotation.valueAt(cycle), bigX, bigY)
            canvas.translate(bigX, bigY - framerTranslateFactor.valueAt(cycle) * bigRadius)
            canvas.drawCircle(0f, 0f, smallRadius, smallCirclePaint)
            canvas.restore()
        }

        @Suppress("DEPRECATION_ERROR")
        private fun updateTimeLabels(event: Event) {
            val timeUntil = event.timeUntil

            textSwitcher = Switcher.Builder<String>()
                    .addStep(daysTime, timeUntil.days.toString())
                    .addStep(hoursTime, timeUntil.hours.toString())
                    .addStep(minutesTime, timeUntil.minutes.toString())
                    .addStep(secondsTime, timeUntil.seconds.toString())
                    .build()

            // toUpperCase with no argument uses the default locale.
            val days = resources.getString(R.string.days).toUpperCase()
            val hrs = resources.getString(R.string.hrs).toUpperCase()
            val mins = resources.getString(R.string.mins).toUpperCase()
            val secs = resources.getString(R.string.secs).toUpperCase()

            labelSwitcher = Switcher.Builder<String>()
                    .addStep(daysTime, days)
                    .addStep(hoursTime, hrs)
                    .addStep(minutesTime, mins)
                    .addStep(secondsTime, secs)
                    .build()
        }

        /**
         * Shorter numbers are drawn larger. On a 1080-wide surface, "5" gets 280.8, "12" gets
         * 237.6 and "123" gets 183.6.
         */
        private fun textSizeFor(text: String): Float {
            val factor = when(text.length) {
                1 -> 0.26f
                2 -> 0.22f
                else -> 0.17f
            }

            return width * factor
        }

        private fun textBaselineFor(text: String): Float {
            // Returns the same baseline for any text, slightly below the circle center at 0.4 of
            // the height.
            return height * 0.42f
        }

        private fun pickGradient(gradient: Pair<Int, Int>): Pair<Int, Int> {
            // Looks for an exact match of both colors among the default gradients, taking the last
            // match, and returns the secondary gradient at that same index.
            val colorIndex = ColorUtils.INSTANCE.defaultGradients.indexOfLast { gradient.first == it.first && gradient.second == it.second }
            // Custom colours have no darker partner, so their background uses the event's own gradient.
            return if (colorIndex < 0) gradient else ColorUtils.INSTANCE.secondaryGradients[colorIndex]
        }
    }

    /**
     * Keyframes is a class to help with animation values by interpolating between timed keyframes.
     */
    class Keyframes private constructor(private val keyframes: List<Pair<Int, Float>>,
                                        private val interpolator: Interpolator) {

        /**
         * Scans the keyframes in time order. A time at or before the first keyframe returns its
         * value, and a time inside a segment blends the two ends by the interpolated fraction.
         * Once the last keyframe is reached, its value is returned. A non-empty list always
         * returns inside the loop; an empty one falls through and indexing it throws.
         */
        fun valueAt(time: Long): Float {
            keyframes.forEachIndexed { index, pair  ->
                if (index == keyframes.size - 1) return keyframes[index].second

                // Times before the first keyframe hold its value. Reaching this check also means
                // two keyframes with the same time never reach the division below. When time equals
                // the earlier one it returns here; when time is later it fails the range check.
                if (time <= pair.first) {
                    return pair.second
                }

                if (time >= pair.first && time <= keyframes[index + 1].first) {
                    // Example from framerBackground: a time of 4800 between 4600 and 5000 gives
                    // 200 / 400 = 0.5 before interpolation.
                    val percentage = (time - pair.first).toFloat() / (keyframes[index + 1].first - pair.first).toFloat()
                    val interpolated = interpolator.getInterpolation(percentage)

                    return pair.second * (1 - interpolated) + keyframes[index + 1].second * interpolated
                }
            }

            return keyframes[0].second
        }


        class Builder {
            private val keyframes = ArrayList<Pair<Int, Float>>()
            /**
             * Unless setInterpolator is called, segments ease with FastOutSlowInInterpolator. Only
             * framerTextTransition switches to linear.
             */
            private var interpolator: Interpolator = FastOutSlowInInterpolator()

            fun setInterpolator(interpolator: Interpolator): Builder {
                this.interpolator = interpolator
                return this
            }

            fun addKeyframe(time: Int, value: Float): Builder {
                keyframes.add(Pair(time, value))
                return this
            }

            fun build(): Keyframes {
                // sortedWith is stable, so keyframes may be added in any order, and ones sharing a
                // time keep the order they were added in.
                return Keyframes(keyframes.sortedWith(KeyframeComparator()), interpolator)
            }

            private class KeyframeComparator: Comparator<Pair<Int, Float>> {
                override fun compare(o1: Pair<Int, Float>, o2: Pair<Int, Float>): Int {
                    return compareValues(o1.first, o2.first)
                }
            }
        }
    }

    /**
     * A class to make switching discrete values at certain times easier
     */
    class Switcher<T> private constructor(private val steps: List<Pair<Int, T>>) {

        /**
         * Scans from the latest step down and returns the first one whose time has been reached.
         * For example, at cycle 2200 that is the 1500 step. A time before every step returns the
         * first step's value, and an empty list throws.
         */
        fun valueAt(time: Long): T {
            (steps.size - 1 downTo 0).forEach {
                if (time >= steps[it].first) {
                    return steps[it].second
                }
            }

            return steps[0].second
        }


        class Builder<T> {
            private val steps: ArrayList<Pair<Int, T>> = ArrayList()

            fun addStep(time: Int, value: T): Builder<T> {
                steps.add(Pair(time, value))
                return this
            }

            fun build(): Switcher<T> {
                // Sorting here lets valueAt assume the steps are in ascending time order, whatever
                // order addStep was called in.
                return Switcher(steps.sortedWith(SwitcherComparator()))
            }

            private class SwitcherComparator<T>: Comparator<Pair<Int, T>> {
                override fun compare(o1: Pair<Int, T>, o2: Pair<Int, T>): Int {
                    return compareValues(o1.first, o2.first)
                }
            }
        }
    }
}
