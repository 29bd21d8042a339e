/*
 * Singleton colour helper holding two fixed palettes of start/end colour pairs. It builds solid,
 * per-corner rounded and gradient GradientDrawables and ripples over a background, and does ARGB
 * arithmetic for darkening, lightening, blending and luminance. getGradient maps a string id to
 * one pair through its hash, so the same id always gets the same pair. findShadeWithLuminance
 * combines darken and getLuminance to search for a dark enough shade.
 */
package com.solvino.hurry.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import com.count.dowsan.R;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ColorUtils {
    public static final ColorUtils INSTANCE = new ColorUtils();
    /**
     * Long literals cast to int, so values above Integer.MAX_VALUE wrap to the matching negative
     * int.
     */
    private static final Pair<Integer, Integer>[] defaultGradients = (Pair<Integer, Integer>[]) new Pair[]{
            new Pair((int) 4294901842L, (int) 4294931502L), new Pair((int) 4294255900L, (int) 4294920939L), new Pair(
            (int) 4294954060L, (int) 4294901938L), new Pair((int) 4294919799L, (int) 4279500903L), new Pair((int) 4288219647L,
            (int) 4294912495L), new Pair((int) 4289167816L, (int) 4287693788L), new Pair((int) 4288413951L, (int) 4280911103L),
            new Pair((int) 4280893281L, (int) 4283460532L), new Pair((int) 4280920831L, (int) 4281477631L),
            new Pair((int) 4278497265L,
                    (int) 4278241023L),
            new Pair((int) 4280921599L, (int) 4280942480L), new Pair((int) 4281057508L, (int) 4293586118L),
            new Pair((int) 4282373464L, (int) 4281723565L), new Pair((int) 4294959705L, (int) 4294944593L),
            new Pair((int) 4294914345L, (int) 4294952233L)
    };
    private static final Pair<Integer, Integer>[] secondaryGradients = (Pair<Integer, Integer>[]) new Pair[]{
            new Pair((int) 4279636018L, (int) 4294901842L), new Pair((int) 4286253205L, (int) 4287300158L),
            new Pair((int) 4281538097L,
                    (int) 4294901938L),
            new Pair((int) 4282189138L, (int) 4294913204L),
            new Pair((int) 4286185612L, (int) 4284285082L),
            new Pair((int) 4284089703L,
                    (int) 4286646481L),
            new Pair((int) 4278584679L, (int) 4286646481L), new Pair((int) 4278261594L, (int) 4280361266L),
            new Pair((int) 4279900294L, (int) 4283749375L), new Pair((int) 4282003455L, (int) 4287291647L),
            new Pair((int) 4278211440L, (int) 4278247882L), new Pair((int) 4278664273L, (int) 4283622870L),
            new Pair((int) 4280044593L, (int) 4284529278L), new Pair((int) 4282460760L, (int) 4293567999L),
            new Pair((int) 4281861993L, (int) 4294733610L)
    };

    private ColorUtils() {
    }

    public final Pair<Integer, Integer>[] getDefaultGradients() {
        return defaultGradients;
    }

    public final Pair<Integer, Integer>[] getSecondaryGradients() {
        return secondaryGradients;
    }

    /**
     * With rounded set, the ripple_rounded_mask drawable limits where the ripple draws. Otherwise
     * no mask is given, and the ripple is bounded by the background layer.
     */
    public final Drawable rippleWithBackground(Context context, Drawable background, boolean rounded) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(background, "background");
        RippleDrawable rippleDrawable;
        if (rounded) {
            RippleDrawable roundedRipple = new RippleDrawable(ColorStateList.valueOf(1073741824), background,
                    context.getDrawable(R.drawable.ripple_rounded_mask));
            rippleDrawable = roundedRipple;
        } else {
            RippleDrawable plainRipple = new RippleDrawable(ColorStateList.valueOf(1073741824), background, null);
            rippleDrawable = plainRipple;
        }
        return rippleDrawable;
    }

    public final GradientDrawable createRoundedBackground(int color, boolean rounded) {
        // Rounds all four corners or none, at the fixed 10 dp radius of createCornerBackground.
        return createCornerBackground(color, rounded, rounded, rounded, rounded);
    }

    /**
     * Same as createRoundedBackground, but with the caller's radius in dp.
     */
    public final GradientDrawable createRoundedBackgroundWithRadius(int color, boolean rounded, int radiusInDp) {
        GradientDrawable gradientDrawable = buildRoundedBackground(color, rounded, rounded, rounded, rounded,
                radiusInDp);
        return gradientDrawable;
    }

    public final Drawable createRippleDrawable(Context context, int color, boolean rounded) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The ripple colour is the base colour darkened by 10 %, so a red channel of 200 becomes
        // 180.
        ColorStateList list = ColorStateList.valueOf(darken(color, 10));
        RippleDrawable rippleDrawable;
        // Rounded uses a 10 dp rounded GradientDrawable plus the mask drawable. Otherwise it uses
        // a flat ColorDrawable with no mask.
        if (rounded) {
            GradientDrawable gradientDrawable = createRoundedBackground(color, rounded);
            RippleDrawable roundedRipple = new RippleDrawable(list, gradientDrawable,
                    context.getDrawable(R.drawable.ripple_rounded_mask));
            rippleDrawable = roundedRipple;
        } else {
            RippleDrawable plainRipple = new RippleDrawable(list, new ColorDrawable(color), null);
            rippleDrawable = plainRipple;
        }
        return rippleDrawable;
    }

    public final GradientDrawable createCornerBackground(int color, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        GradientDrawable gradientDrawable = buildRoundedBackground(color, topLeft, topRight, bottomLeft, bottomRight, 10);
        return gradientDrawable;
    }

    public final GradientDrawable createGradientDrawable(int[] colors, int cornerRadius, GradientDrawable.Orientation orientation) {
        Intrinsics.checkParameterIsNotNull(colors, "colors");
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.mutate();
        gradientDrawable.setOrientation(orientation);
        // Type 0 is GradientDrawable.LINEAR_GRADIENT, running along the given orientation.
        gradientDrawable.setGradientType(0);
        gradientDrawable.setColors(colors);
        gradientDrawable.setCornerRadius(UtilsKt.dpToPx(cornerRadius));
        return gradientDrawable;
    }

    private final GradientDrawable buildRoundedBackground(int color, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight, int cornerRadiusInDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.mutate();
        drawable.setGradientType(0);
        float radius = UtilsKt.dpToPx(cornerRadiusInDp);
        // setCornerRadii takes an x and y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. Unselected corners keep radius 0.
        float[] radii = new float[8];
        if (topLeft) {
            radii[0] = radius;
            radii[1] = radius;
        }
        if (topRight) {
            radii[2] = radius;
            radii[3] = radius;
        }
        if (bottomRight) {
            radii[4] = radius;
            radii[5] = radius;
        }
        if (bottomLeft) {
            radii[6] = radius;
            radii[7] = radius;
        }
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * Scales red, green and blue by (100 - percent) / 100 and keeps alpha. Percent 10 turns 200
     * into 180, and percent 100 gives black with the original alpha.
     */
    public final int darken(int color, int percent) {
        int a = Math.round(Color.alpha(color));
        float red = Color.red(color);

        float factor = (100.0F - percent) / 100;
        int scaledRed = Math.round(red * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        int combinedColor = Color.argb(a, scaledRed, green, blue);
        return combinedColor;
    }

    /**
     * Interpolates each channel, alpha included. Ratio 0 gives startColor, ratio 1 gives endColor,
     * and ratio 0.25 between red 0 and red 200 gives 50.
     */
    public final int blendColors(int startColor, int endColor, float ratio) {
        float inverseRatio = 1 - ratio;
        float r = Color.red(endColor) * ratio + Color.red(startColor) * inverseRatio;
        float g = Color.green(endColor) * ratio + Color.green(startColor) * inverseRatio;
        float b = Color.blue(endColor) * ratio + Color.blue(startColor) * inverseRatio;
        float a = Color.alpha(endColor) * ratio + Color.alpha(startColor) * inverseRatio;
        int combinedColor = Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
        return combinedColor;
    }

    /**
     * The first shade tried is already one step darker. It returns the first shade whose luminance
     * is at most maxLuminance, and Color.BLACK once the percentage passes 100. A zero step never
     * advances, so then the loop ends only if the unchanged colour already qualifies.
     */
    public final int findShadeWithLuminance(int color, int maxLuminance, int percentStep) {
        int shadePercentage = 0;
        int shadeColor;
        do {
            shadePercentage += percentStep;
            if (shadePercentage > 100) {
                return Color.BLACK;
            }
            shadeColor = INSTANCE.darken(color, shadePercentage);
            double shadeColorLuminance = INSTANCE.getLuminance(shadeColor);
            if (shadeColorLuminance <= maxLuminance) {
                return shadeColor;
            }
        } while (true);
    }

    /**
     * Tries 8, 16, up to 96 % darker, stopping at luminance 20 or less on getLuminance's 0–255
     * scale.
     */
    public final int findDarkShade(int color) {
        return findShadeWithLuminance(color, 20, 8);
    }

    /**
     * Scales red, green and blue by (100 + percent) / 100, capping each at 255, and keeps alpha.
     * Percent 30 turns 200 into 260, capped to 255, and 100 into 130.
     */
    public final int lighten(int color, int percent) {
        int a = Math.round(Color.alpha(color));
        float red = Color.red(color);
        float factor = (percent + 100.0F) / 100;
        int scaledRed = Math.round(red * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        int combinedColor = Color.argb(Math.min(255, a),
                Math.min(255, scaledRed), Math.min(255, green), Math.min(255, blue));
        return combinedColor;
    }

    public final double getLuminance(int color) {
        double luminance = computeLuminance(Color.red(color), Color.green(color), Color.blue(color));
        return luminance;
    }

    public final Pair<Integer, Integer> getGradient(String id, Pair<Integer, Integer>[] gradients) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(gradients, "gradients");
        // Java's remainder is negative for negative hash codes, so the index is shifted by the
        // length: a hash of -7 with 15 pairs gives -7, then 8. An empty array throws
        // ArithmeticException here.
        int index = id.hashCode() % gradients.length;
        Pair<Integer, Integer> gradient = gradients[index < 0 ? gradients.length + index : index];
        return gradient;
    }

    public static Pair getGradient(ColorUtils colorUtils, String id, Pair[] gradients, int mask, Object marker) {
        // Bit 0x2 of mask swaps in the default palette before delegating to the instance method.
        if ((mask & 0x2) != 0) {
            gradients = colorUtils.getDefaultGradients();
        }
        return colorUtils.getGradient(id, gradients);
    }

    /**
     * Applies the Rec. 709 luma weights to raw 0–255 channel values without gamma correction, so
     * white scores 255 and black 0.
     */
    private double computeLuminance(int red, int green, int blue) {
        return red * 0.2126 + (green * 0.7152) + (blue * 0.0722);
    }
}
