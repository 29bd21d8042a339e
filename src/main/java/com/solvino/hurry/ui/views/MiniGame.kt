/*
 * A two-choice quiz built as a radio group, where each question states how many of something
 * happen in a time span given in seconds. One option shows the true count and the other shows the
 * count for a randomly scaled span. setAmountTime stores the span and calls nextQuestion, which
 * fills both buttons. The check listener then marks the right and wrong options with icons,
 * updates a streak score, reports it through callback and flags the question as done, so the next
 * check moves on to a new question. The listener and nextQuestion coordinate through the
 * firstCorrect, completedQuestion and resettingChecked flags.
 */
package com.solvino.hurry.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.count.dowsan.R
import com.solvino.hurry.utils.dpToPx
import com.solvino.hurry.utils.randomInRange
import java.math.RoundingMode
import java.text.NumberFormat

class MiniGame : RadioGroup {

    lateinit var radioButtonFirst: RadioButton
    lateinit var radioButtonSecond: RadioButton
    /**
     * Count of consecutive right answers; a wrong answer drops it back to 0.
     */
    var currentScore = 0
    /**
     * True when the correct answer sits on radioButtonFirst; nextQuestion picks it anew for each
     * question.
     */
    var firstCorrect = false
    /**
     * Set once the user has answered; while it is true, the next check change advances to a new
     * question instead of scoring.
     */
    var completedQuestion = false
    /**
     * Raised by nextQuestion while it clears both buttons, so the listener ignores those changes.
     */
    var resettingChecked = false
    /**
     * Receives whether the answer was right and the streak after it.
     */
    var callback: ((Boolean, Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }

    /**
     * Property initializers run before either constructor body, so these ids already exist when
     * initViews assigns them.
     */
    val option1Id = View.generateViewId()
    val option2Id = View.generateViewId()

    fun initViews() {
        radioButtonFirst = RadioButton(context).apply {
            id = option1Id
            addView(this)
        }
        radioButtonSecond = RadioButton(context).apply {
            id = option2Id
            addView(this)
        }

        styleOption(radioButtonFirst)
        styleOption(radioButtonSecond)

        setOnCheckedChangeListener { _, checkedId ->
            if (!resettingChecked) {
                // A check after the question was answered moves on; post defers nextQuestion to a
                // later message-queue turn, after this check change has finished dispatching.
                if (completedQuestion) {
                    post {
                        nextQuestion()
                    }
                } else {
                    // Icons go on both buttons whichever one was picked, so the user sees the
                    // right answer either way.
                    applyResultIcons(
                        if (firstCorrect) {
                            radioButtonFirst
                        } else {
                            radioButtonSecond
                        },
                        if (firstCorrect) {
                            radioButtonSecond
                        } else {
                            radioButtonFirst
                        }
                    )

                    val correct = if (firstCorrect) {
                        checkedId == option1Id
                    } else {
                        checkedId == option2Id
                    }

                    if (correct) {
                        currentScore++
                    } else {
                        currentScore = 0
                    }

                    callback?.invoke(correct, currentScore)

                    // Set after scoring, so a further check on this question takes the advance
                    // branch and cannot score it again.
                    completedQuestion = true
                }
            }
        }
    }

    fun applyResultIcons(correct: RadioButton, incorrect: RadioButton) {
        // Both drawables are tinted with SRC_IN, which keeps only their shape and fills it with
        // the green or red colour.
        val correctImage = resources.getDrawable(R.drawable.ic_check_black_24dp).apply {
            setColorFilter(resources.getColor(R.color.green), PorterDuff.Mode.SRC_IN)
        }

        val incorrectImage = resources.getDrawable(R.drawable.ic_close_black_24dp).apply {
            setColorFilter(resources.getColor(R.color.red), PorterDuff.Mode.SRC_IN)
        }

        // The icon is placed on the end side of each button, which is the right side in
        // left-to-right layouts.
        correct.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null, correctImage, null
        )

        incorrect.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null, incorrectImage, null
        )
    }

    fun styleOption(radioButton: RadioButton) {
        radioButton.setPaddingRelative(8.dpToPx().toInt(), 0, 16.dpToPx().toInt(), 0)

        // Each button was added to the group before styling, so it carries the group's layout
        // params; the end margin and full width are applied only in that case.
        if (radioButton.layoutParams is RadioGroup.LayoutParams) {
            val params = radioButton.layoutParams as RadioGroup.LayoutParams
            radioButton.layoutParams = params.apply {
                marginEnd = 16.dpToPx().toInt()
                topMargin = 0.dpToPx().toInt()
                width = LayoutParams.MATCH_PARENT
            }
        }

        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        radioButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        radioButton.layoutParams = radioButton.layoutParams
        radioButton.minHeight = 48.dpToPx().toInt()
    }

    var amountTimeSeconds = -1L
    /**
     * Must run before any question shows, because until then amountTimeSeconds is -1 and the
     * buttons have no text. A negative span is taken as its absolute value.
     */
    fun setAmountTime(amount: Long) {
        amountTimeSeconds = Math.abs(amount)
        nextQuestion()
    }

    /**
     * Each entry is a rate of value occurrences per divisor seconds, and its %s is replaced by the
     * formatted count for the span.
     */
    val QUESTIONS = arrayOf(
        Question(250, SECONDS_PER_MINUTE, "%s babies to be born into the world"),
        Question(600, SECONDS_PER_MINUTE, "Oprah to make $%s"),
        Question(83, SECONDS_PER_MINUTE, "a heart to pump %s gallons"),
        Question(190, SECONDS_PER_MINUTE, "%s sharks to be killed by humans"),
        Question(18055, SECONDS_PER_MINUTE, "%s matches on Tinder"),
        Question(400, SECONDS_PER_MINUTE, "%s hours of video to be uploaded to YouTube"),
        Question(7, SECONDS_PER_MINUTE, "%s new articles on Wikipedia"),
        Question(1, SECONDS_PER_MINUTE, "blood to travel %s times around the body"),

        Question(15, SECONDS_PER_DAY, "the average person to laugh %s times"),
        Question(12, SECONDS_PER_DAY, "the average total shower time to reach %s minutes"),
        Question(6, SECONDS_PER_YEAR, "hair to grow %s inches"),
        Question(ONE, SECONDS_PER_DAY, "a Hummingbird to consume %s times its body weight"),
        Question(10, SECONDS_PER_DAY, "%s earthquakes around the world"),
        Question(18_000_000, SECONDS_PER_DAY, "%s birthdays around the world"),
        Question(190_000_000, SECONDS_PER_DAY, "%s chicken eggs laid around the world"),
        Question(70, SECONDS_PER_DAY, "you to lose %s strands of hair"),

        Question(ONE, SECONDS_PER_HOUR, "you to watch %s episodes of Game of Thrones"),
        Question(412, SECONDS_PER_YEAR, "a snail to travel %s km"),
        Question(16, SECONDS_PER_DAY, "the ISS to orbit the Earth %s times"),
        Question(60, SECONDS_PER_MINUTE, "%s seconds to pass"),
        Question(12, SECONDS_PER_HOUR, "%s soft boiled eggs to be cooked"),
        Question(2.58f, SECONDS_PER_DAY, "you to watch the LOTR trilogy %s times"),
        Question(1.22f, SECONDS_PER_DAY, "you to watch Harry Potter %s times"),
        Question(4, SECONDS_PER_DAY, "you to have %s dreams"),
        Question(1.33f, SECONDS_PER_DAY, "you to read War and Peace %s times"),
        Question(31.5f, SECONDS_PER_HOUR, "you to watch %s movie trailers"),
        Question(15, SECONDS_PER_MINUTE, "you to blink %s times"),
        Question(30, SECONDS_PER_DAY, "you to close your eyes for %s mins just from blinking"),
        Question(54_000_000f, SECONDS_PER_DAY, "Americans to eat %s hot dogs"),
        Question(40, SECONDS_PER_DAY, "a cow to produce %s glasses of milk"),
        Question(4, SECONDS_PER_DAY, "to fly between LA and New York %s times")
    )

    /**
     * Random start index; nextQuestion increments it before use, so the first question shown is
     * the one after it, wrapping at the end of the array.
     */
    var currentQuestion = Math.floor(QUESTIONS.size * Math.random()).toInt()

    fun nextQuestion() {
        currentQuestion++
        currentQuestion %= QUESTIONS.size
        // Guards the unchecking below so the listener neither scores nor advances on it.
        resettingChecked = true
        radioButtonFirst.isChecked = false
        radioButtonSecond.isChecked = false
        resettingChecked = false
        radioButtonFirst.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        radioButtonSecond.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        // Puts the true count on either button with even odds.
        firstCorrect = Math.random() < 0.5
        val question = QUESTIONS[currentQuestion]
        var firstText: String
        var secondText: String
        // Keep drawing a wrong amount until it reads differently from the right one
        // (at most 100 draws: every draw reads the same when the amount is 0 or the rate tiny)
        var draws = 0
        do {
            firstText = question.format(amountTimeSeconds)
            // Example: Question(250, 60) over 120 seconds gives 500; a scale of 3 makes 360
            // seconds and a count of 1,500, which rounds to 2,000 and so differs.
            secondText = question.format((amountTimeSeconds * randomScale()).toLong())
        } while (firstText == secondText && ++draws < 100)

        radioButtonFirst.text = if (firstCorrect) firstText else secondText
        radioButtonSecond.text = if (firstCorrect) secondText else firstText
        completedQuestion = false
    }

    /**
     * The wrong span is a factor between 0.2 and 0.8 of the true one half the time, otherwise a
     * factor between 1.5 and 15, as drawn by randomInRange.
     */
    fun randomScale(): Double {
        return if (Math.random() < 0.5) {
            randomInRange(0.2, 0.8)
        } else {
            randomInRange(1.5, 15.0)
        }
    }

    /**
     * A rate of [value] per [divisor] seconds, put into words by [sentence].
     */
    inner class Question(private val value: Float, private val divisor: Int, private val sentence: String) {

        constructor(value: Int, divisor: Int, sentence: String) : this(value.toFloat(), divisor, sentence)

        fun format(amount: Long): String {
            // count = value * amount / divisor; for example, 15 per day over 43,200 seconds gives
            // 7.5.
            val count = (value * amount) / (divisor * 1f)
            return when {
                // Counts of 1 or more are rounded more coarsely as they grow: 2,500 becomes 3,000
                // because Math.round(2.5f) is 3, 250,000 becomes 300,000, and 2.4 billion reads "2
                // bill". Grouping separators follow the default locale.
                count >= 1 -> when {
                    count >= 1_000_000_000 -> String.format(sentence, "${(Math.round(count / 1_000_000_000)).toString()} bill")
                    count >= 1_000_000 -> String.format(sentence, "${(Math.round(count / 1_000_000)).toString()} mill")
                    count >= 100_000 -> String.format(sentence, NumberFormat.getIntegerInstance().format((Math.round(count / 100_000) * 100_000).toInt()))
                    count >= 10_000 -> String.format(sentence, NumberFormat.getIntegerInstance().format((Math.round(count / 10_000) * 10_000).toInt()))
                    count >= 1_000 -> String.format(sentence, NumberFormat.getIntegerInstance().format((Math.round(count.toInt() / 1000f).toInt() * 1000)))
                    else -> String.format(sentence, NumberFormat.getIntegerInstance().format(count.toInt()))
                }
                else -> {
                    // Below 1, digits are truncated rather than rounded, to one decimal place. If
                    // that leaves "0", as with 0.04, three decimals are used instead and the text
                    // becomes 0.04.
                    val formatter = NumberFormat.getNumberInstance()
                    formatter.roundingMode = RoundingMode.DOWN
                    formatter.maximumFractionDigits = 1

                    if (formatter.format(count) == "0") {
                        formatter.maximumFractionDigits = 3
                        String.format(sentence, formatter.format(count))
                    } else {
                        String.format(sentence, formatter.format(count))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Lets rates of one occurrence per period be written as ONE in QUESTIONS.
         */
        private const val ONE = 1
        val SECONDS_PER_MINUTE = 60
        val SECONDS_PER_HOUR = 3600
        val SECONDS_PER_DAY = 86400
        /**
         * A 365-day year.
         */
        val SECONDS_PER_YEAR = 31536000
    }
}
