/*
 * Detail card hosting a MiniGame. bind hands the game the seconds left until the event and tints
 * the next-question button with the event color. When the game reports an answer, the holder shows
 * the score text and the button. Tapping the button asks the game for another question and hides
 * the button until the next answer.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.count.dowsan.R;
import com.solvino.hurry.ui.views.MiniGame;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class Game_ViewHolder extends Details_ViewHolder {

    @BindView(R.id.miniGame) public MiniGame miniGame;
    @BindView(R.id.score) public TextView scoreText;
    @BindView(R.id.nextQuestion) public TextView nextQuestion;

    public Game_ViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");

        // Only the score argument reaches the display; whether the answer was correct does not
        // change what is shown.
        this.miniGame.setCallback((Function2)(new Function2() {

            @Override
            public Object invoke(Object correct, Object score) {
                onAnswered(((Boolean)correct).booleanValue(), ((Number)score).intValue());
                return Unit.INSTANCE;
            }

            public final void onAnswered(boolean correct, int score) {
                Game_ViewHolder.this.getNextQuestion().setVisibility(View.VISIBLE);
                // The score is the single format argument of R.string.score_amount; for example, a
                // score of 3 is formatted into that string as 3.
                Game_ViewHolder.this.getScoreText().setText((CharSequence)Game_ViewHolder
                        .this.getScoreText().getResources().getString(
                                R.string.score_amount, new Object[]{score}
                        ));
                Game_ViewHolder.this.getNextQuestion().setVisibility(View.VISIBLE);
                Game_ViewHolder.this.getScoreText().setVisibility(View.VISIBLE);
            }
        }));
        this.nextQuestion.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                Game_ViewHolder.this.getMiniGame().nextQuestion();
                // INVISIBLE keeps the button's space in the layout, so showing it again does not
                // shift the other views.
                Game_ViewHolder.this.getNextQuestion().setVisibility(View.INVISIBLE);
            }
        }));
    }

    public final MiniGame getMiniGame() {
        return this.miniGame;
    }

    public final TextView getScoreText() {
        return this.scoreText;
    }

    public final TextView getNextQuestion() {
        return this.nextQuestion;
    }

    @Override
    public void bind() {
        super.bind();
        // The milliseconds left are divided by 1000 with long division, which truncates toward
        // zero. For example, 90,500 ms left gives 90, and an event 1,500 ms in the past gives -1.
        this.miniGame.setAmountTime((this.getEvent().getNextTime() - System.currentTimeMillis()) / (long) 1000);
        this.nextQuestion.setTextColor(this.getEvent().getColor());
    }
}
