/*
 * Detail card with an editable notes field that saves on every change. The holder is its own
 * TextWatcher, so each edit re-links URLs and passes the full text to saveNotes. bind detaches the
 * watcher while it loads the stored notes, so filling the field does not save the text back. A
 * touch listener stops the parent from taking drags inside the field, and the card can play a
 * slide-in once for the bound event.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.count.dowsan.R;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.utils.ScreenUtils;
import com.solvino.hurry.utils.UtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class Notes_ViewHolder extends Details_ViewHolder implements TextWatcher {

    /**
     * Holds the last event that played the slide-in. Setting it to the current event through
     * setSlideInEvent stops that animation for it.
     */
    private Event slideInEvent;
    /**
     * Read once in the constructor; it decides which side the slide-in starts from.
     */
    private final boolean isRtl;

    @BindView(R.id.notes) public EditText notes;

    public void setSlideInEvent(Event event) {
        this.slideInEvent = event;
    }

    public Notes_ViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");

        ScreenUtils screenUtils = ScreenUtils.INSTANCE;
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        this.isRtl = screenUtils.isRtl(context);
        this.notes.addTextChangedListener((TextWatcher) this);
        // Keeps touches in the text field until a mostly horizontal drag of more than 10dp.
        this.notes.setOnTouchListener((View.OnTouchListener) (new View.OnTouchListener() {
            // These hold the ACTION_DOWN position that later move events are measured from.
            private float downX;
            private float downY;

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                Intrinsics.checkExpressionValueIsNotNull(v, "v");
                // Every event first claims the gesture for the field, so the parent does not
                // intercept it.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                Intrinsics.checkExpressionValueIsNotNull(event, "event");
                // Masking with 255 keeps the action code and drops the pointer index; 0, 1 and 2
                // are ACTION_DOWN, ACTION_UP and ACTION_MOVE.
                switch(event.getAction() & 255) {
                    case 0:
                        this.downX = event.getX();
                        this.downY = event.getY();
                        break;
                    case 1:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case 2:
                        float deltaX = Math.abs(event.getX() - this.downX);
                        float deltaY = Math.abs(event.getY() - this.downY);
                        // For example, if dpToPx(10) returns 30, a move of 40 px across and 10 px
                        // down hands the gesture to the parent, while 40 across and 50 down keeps
                        // it in the field.
                        if (deltaX > deltaY && deltaX > (float)UtilsKt.dpToPx(10)) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                }

                // Returning false lets the EditText's own touch handling still run.
                return false;
            }
        }));
        // Links become clickable both in text typed later, through the auto-link mask, and in text
        // already present, through addLinks with the same mask.
        this.notes.setLinksClickable(true);
        this.notes.setAutoLinkMask(1);
        this.notes.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks((TextView) this.notes, 1);
    }

    @Override
    public void bind() {
        super.bind();
        // The slide-in plays only when all four conditions hold and this event differs from
        // slideInEvent. slideInEvent is then set, so rebinding the same event does not replay it.
        if (this.getAdapterPosition() == 1 && this.getInnerCallback().getFirstVisiblePosition() == 0 && this.getCard()
                .getContext().getResources().getDimension(R.dimen.width) < (float)0 && !Intrinsics
                .areEqual(this.slideInEvent, this.getEvent())) {
            // The card starts 16dp toward negative x in RTL layouts and 16dp toward positive x
            // otherwise, then animates back to 0 after a 350 ms delay over 400 ms.
            ImageView card = this.getCard();
            float offset;
            if (this.isRtl) {
                offset = (float) -UtilsKt.dpToPx(16);
            } else {
                offset = (float) UtilsKt.dpToPx(16);
            }

            card.setTranslationX(offset);
            this.getCard()
                    .animate()
                    .translationX(0.0F)
                    .setStartDelay(350L)
                    .setDuration(400L)
                    .setInterpolator((TimeInterpolator) (new FastOutSlowInInterpolator()))
                    .start();
            this.slideInEvent = this.getEvent();
        }

        // setText would fire afterTextChanged and save the loaded notes straight back through
        // saveNotes; removing the watcher first avoids that write.
        this.notes.removeTextChangedListener((TextWatcher) this);
        // The text comes from the adapter's event item, not from getEvent().
        this.notes.setText((CharSequence) this.getAdapter().getEventItem().getNotes());
        this.notes.addTextChangedListener((TextWatcher) this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Re-linking after every edit keeps newly typed URLs clickable. The whole text is saved on
        // each change, not just the edited part.
        Linkify.addLinks((Spannable) editable, 1);
        this.getOuterCallback().saveNotes(this.getEvent(), this.notes.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }



}
