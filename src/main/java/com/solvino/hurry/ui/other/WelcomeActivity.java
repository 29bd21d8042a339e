/*
 * Runs the welcome screen. onCreate inflates the layout, loads an image into the drawee view
 * blended over a gradient background, and shrinks every main view to scale zero; after layout it
 * grows them back in a staggered order. setScale sets both axes at once, animateScale runs an
 * eased scale animation, and animateScale$default fills in a default duration or delay according
 * to a bit mask. The only way out is the button, which finishes the activity.
 */
package com.solvino.hurry.ui.other;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.base.ButterKnifeActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Welcome screen with an animated background; the button closes it.
 */
public final class WelcomeActivity extends ButterKnifeActivity {
    @BindView(R.id.background)
    public ImageView background;
    @BindView(R.id.backgroundGif)
    public SimpleDraweeView backgroundGif;
    @BindView(R.id.container)
    public FrameLayout container;
    @BindView(R.id.button)
    public Button button;
    @BindView(R.id.logo)
    public ImageView logo;
    @BindView(R.id.quote)
    public LinearLayout quote;

    public final ImageView getBackground() {
        ImageView background = this.background;
        if (background == null) {
            Intrinsics.throwUninitializedPropertyAccessException("background");
        }
        return background;
    }

    public final SimpleDraweeView getBackgroundGif() {
        SimpleDraweeView backgroundGif = this.backgroundGif;
        if (backgroundGif == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundGif");
        }
        return backgroundGif;
    }

    public final Button getButton() {
        Button button = this.button;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button");
        }
        return button;
    }

    public final ImageView getLogo() {
        ImageView logo = this.logo;
        if (logo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logo");
        }
        return logo;
    }

    public final LinearLayout getQuote() {
        LinearLayout quote = this.quote;
        if (quote == null) {
            Intrinsics.throwUninitializedPropertyAccessException("quote");
        }
        return quote;
    }

    @OnClick(R.id.button)
    public final void clickButton() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever the base activity does in onCreate
        // already finds the inflated views.
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);
        EventImageLoader.companion.loadImage(getBackgroundGif(),
                Uri.parse("https://media3.giphy.com/media/12CWld9RLCW9yM/giphy_s.gif"),
                "https://media3.giphy.com/media/12CWld9RLCW9yM/giphy.webp", true);
        // SCREEN blending on a hardware layer lightens the gradient beneath instead of covering
        // it, and the 0.6 alpha weakens the image further.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        getBackgroundGif().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getBackgroundGif().setLayerPaint(paint);
        getBackgroundGif().setAlpha(0.6F);
        // The first default gradient pair feeds both the background drawable and the button text
        // color, which keeps them matched.
        Pair<Integer, Integer> gradient = ColorUtils.INSTANCE.getDefaultGradients()[0];
        getBackground().setBackground(ColorUtils.INSTANCE.createGradientDrawable(new int[]{gradient.getFirst(),
                gradient.getSecond()}, 8, GradientDrawable.Orientation.BL_TR));
        // All five views start at scale zero, so the later animations grow them from nothing.
        setScale(getBackground(), 0.0F);
        setScale(getButton(), 0.0F);
        setScale(getLogo(), 0.0F);
        setScale(getBackgroundGif(), 0.0F);
        setScale(getQuote(), 0.0F);
        // Wait for layout so the quote width can follow the background width
        getBackground().post(new Runnable() {
            @Override
            public final void run() {
                // Sets the quote to 80% of the background's width: a 1000 px background gives an
                // 800 px quote.
                getQuote().getLayoutParams().width = (int) (getBackground().getWidth() * 0.8F);
                // Mask 6 takes the 500 ms default duration and no delay. The logo, quote and
                // button use mask 2, so they also run for 500 ms but start at 400, 600 and 800 ms
                // and appear one after another. The drawee view jumps straight to 0.9 without
                // animating.
                animateScale$default(WelcomeActivity.this, getBackground(), 0.9F, 0L, 0L, 6, null);
                setScale(getBackgroundGif(), 0.9F);
                animateScale$default(WelcomeActivity.this, getLogo(), 1.0F, 0L, 400L, 2, null);
                animateScale$default(WelcomeActivity.this, getQuote(), 1.0F, 0L, 600L, 2, null);
                animateScale$default(WelcomeActivity.this, getButton(), 1.0F, 0L, 800L, 2, null);
            }
        });
        // The text color mixes the two gradient colors through blendColors with a 0.5 ratio.
        getButton().setTextColor(ColorUtils.INSTANCE.blendColors(gradient.getFirst(),
                gradient.getSecond(), 0.5F));
    }

    public final void setScale(View receiver, float scale) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        receiver.setScaleX(scale);
        receiver.setScaleY(scale);
    }

    // Default-argument form: bit 2 uses a 500 ms duration, bit 4 no delay
    public static void animateScale$default(WelcomeActivity activity, View receiver, float scale, long duration,
            long delay, int mask, Object marker) {
        // Worked example: mask 2 with delay 400 gives duration 500 and delay 400, while mask 6
        // gives 500 and 0 whatever values are passed.
        activity.animateScale(receiver, scale, (mask & 2) != 0 ? 500L : duration, (mask & 4) != 0 ? 0L : delay);
    }

    public final void animateScale(View receiver, float scale, long duration, long delay) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // scaleX and scaleY animate together on a fast-out-slow-in curve, and the animation begins
        // once the start delay has elapsed.
        receiver.animate().scaleX(scale).scaleY(scale).setDuration(duration).setStartDelay(delay)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator()).start();
    }
}
