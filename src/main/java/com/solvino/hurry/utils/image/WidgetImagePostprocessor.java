/*
 * A Fresco postprocessor for widget images. It stretches an optional mask bitmap over the source's
 * bounds, then draws the source on top at the origin. Unless opacity is exactly 100, it blends the
 * source with SCREEN mode. Its cache key is built from opacity and gradient colour only.
 */
package com.solvino.hurry.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public final class WidgetImagePostprocessor extends BasePostprocessor {

    private final int opacity;
    private Bitmap maskBitmap;
    private int gradientColor;

    public WidgetImagePostprocessor(Context context, int opacity, Bitmap maskBitmap, int gradientColor) {
        super();
        this.opacity = opacity;
        this.maskBitmap = maskBitmap;
        this.gradientColor = gradientColor;
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The identifier joins opacity and gradient colour, e.g. opacity 80 and colour 12 give
        // "widgetImageTransform-80-12", so different colours or opacities never share one.
        return new SimpleCacheKey("widgetImageTransform-" + this.opacity + '-' + this.gradientColor);
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        Paint paint = new Paint(1);
        Canvas canvas = new Canvas(destBitmap);
        // Without a mask both sizes are 0, but the rect is then never drawn.
        int maskWidth = this.maskBitmap != null ? this.maskBitmap.getWidth() : 0;

        int maskHeight = this.maskBitmap != null ? this.maskBitmap.getHeight() : 0;
        Rect maskRect = new Rect(0, 0, maskWidth, maskHeight);
        int destWidth = sourceBitmap.getWidth();
        int destHeight = sourceBitmap.getHeight();
        // The destination rect takes the source's size, so the mask is scaled to match the source,
        // not the other way round.
        Rect destRect = new Rect(0, 0, destWidth, destHeight);
        if (this.maskBitmap != null) {
            canvas.drawBitmap(this.maskBitmap, maskRect, destRect, paint);
        }

        // The mode is set only after the mask is drawn, so it affects the source only. Opacity 100
        // draws the source over the mask normally, and any other value, such as 80, screens it.
        if (this.opacity != 100) {
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            paint.setXfermode((Xfermode)(new PorterDuffXfermode(mode)));
        }

        // The source is drawn unscaled from the top-left corner.
        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
    }

}
