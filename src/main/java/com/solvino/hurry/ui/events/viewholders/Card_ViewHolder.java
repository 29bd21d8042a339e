/*
 * Abstract base for event card holders that sets the card's background once, at construction, from
 * the light-mode preference; subclasses add the bind logic.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.count.dowsan.R;
import com.solvino.hurry.utils.Prefs;

import kotlin.jvm.internal.Intrinsics;

public abstract class Card_ViewHolder extends EventBindable {

    @BindView(R.id.card) public ImageView card;

    public Card_ViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // card is dereferenced right after super(itemView), so it must already be bound by then.
        // The preference is read only here, so existing holders keep their old background if it
        // later changes.
        if (Prefs.INSTANCE
                .isEnabled(itemView.getContext(), Prefs.INSTANCE.getLightMode())) {
            this.card.setImageResource(R.drawable.page_background_light);
        } else {
            this.card.setImageResource(R.drawable.page_background);
        }

    }

    public final ImageView getCard() {
        return this.card;
    }
}
