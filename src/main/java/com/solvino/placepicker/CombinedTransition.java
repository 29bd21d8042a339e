/*
 * Builds one transition set that can fade views out, animate their bounds and fade them in, adding
 * the children in that order. Every child gets the same duration and a FastOutSlowIn interpolator.
 * The ordering argument goes to setOrdering, so sequential ordering plays the three children one
 * after another. The no-argument constructor passes mask 15 to the default-filling constructor,
 * which turns on both fades, picks sequential ordering and sets 300 ms.
 */
package com.solvino.placepicker;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionSet;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

import java.util.Iterator;

public final class CombinedTransition extends TransitionSet {
    public CombinedTransition(boolean fadeOut, boolean fadeIn, int ordering, long duration) {
        setOrdering(ordering);
        if (fadeOut) {
            addTransition(new Fade(Fade.OUT));
        }
        // ChangeBounds is added whatever the flags are, so the loop below always has at least one
        // child to configure.
        addTransition(new ChangeBounds());
        if (fadeIn) {
            addTransition(new Fade(Fade.IN));
        }

        // Apply the interpolator and duration to every child transition
        Iterator<Integer> iterator =
                ((Iterable<Integer>) RangesKt.until(0, getTransitionCount()))
                .iterator();

        while (iterator.hasNext()) {
            Transition it =
                    getTransitionAt(((IntIterator) iterator).nextInt());
            it.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
            it.setDuration(duration);
        }
    }

    /* synthetic */ public CombinedTransition(boolean fadeOut, boolean fadeIn, int ordering, long duration, int mask, DefaultConstructorMarker marker) {
         // Each set bit of mask replaces its argument with a default: 1 sets fadeOut true, 2 sets
         // fadeIn true, 4 sets sequential ordering, and 8 sets duration 300.
         this((mask & 1) != 0 ? true : fadeOut, (mask & 2) != 0 ? true : fadeIn, (mask & 4) != 0 ? ORDERING_SEQUENTIAL : ordering, (mask & 8) != 0 ? 300 : duration);
    }

    /**
     * Mask 15 has all four bits set, so the zero and false arguments here are all replaced by the
     * defaults.
     */
    public CombinedTransition() {
        this(false,false,0,0L,15,null);
    }
}
