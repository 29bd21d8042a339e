/*
 * Renders an event as a shareable poster and hands it to a send chooser with a caption. The poster
 * is either a single 1024-pixel PNG or an animated GIF, and it is saved in an "images" folder in
 * the app cache. prepareShare wraps the work in a ShareTask inside a Maybe, so nothing is rendered
 * until the Maybe is subscribed. The task builds the caption, then shareByType picks the still or
 * the GIF path. Both paths paint the event gradient, blend in the event photo, then draw the day
 * count, name, date and watermark in a 1024-unit layout. clearOldImages removes cached outputs
 * that are older than ten minutes.
 */
package com.solvino.hurry.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import io.reactivex.Maybe;

import com.count.dowsan.R;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.utils.api.GifEncoder;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class EventImages {

    /**
     * Shared instance used by the static renderGif overload and by ShareTask; the private
     * constructor below keeps it the only one.
     */
    public static final EventImages INSTANCE = new EventImages();

    private EventImages() {
    }

    public enum ShareMode {STILL, GIF}

    /**
     * On subscription the task's Unit result makes the Maybe succeed, and any exception thrown
     * while rendering or writing files reaches the subscriber as an error. Under RxJava's usual
     * rules the callable runs on the subscribing thread unless a scheduler is applied.
     */
    public static Maybe<Unit> prepareShare(Context context, Event event, EventImageLoader imagery, ShareMode type) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(imagery, "imagery");
        Intrinsics.checkParameterIsNotNull(type, "type");

        return Maybe.fromCallable((Callable) new ShareTask(context, event, imagery, type));
    }

    /**
     * builds the default caption for when the event is shared.
     */
    String buildCaption(Context context, Event event) {
        StringBuilder builder = new StringBuilder();
        // Past events use the days-since string, and future ones branch on the whole days left.
        // For example, 0 gives event_is_today, 1 gives event_tomorrow, and 3 gives
        // event_in_amount_days with 3.
        builder.append(event.getNextTime() < System.currentTimeMillis() ?
                context.getResources().getString(R.string.event_amount_days_ago, event.getName(), event.getCorrectedTimeSince().getFirst()) :
                event.getCorrectedTimeUntil().getFirst() == 0 ?
                        context.getResources().getString(R.string.event_is_today, event.getName()) :
                        event.getCorrectedTimeUntil().getFirst() == 1 ? context.getResources().getString(R.string.event_tomorrow, event.getName()) :
                                context.getResources().getString(R.string.event_in_amount_days, event.getName(), event.getCorrectedTimeUntil().getFirst()));
        builder.append(" Get Hurry at http://download.example");
        return builder.toString();
    }

    /**
     * The still path renders and saves its own PNG through shareBitmap. The GIF path shares the
     * URI of the file that renderGif has already written.
     */
    void shareByType(Context context, Event event, String caption, EventImageLoader imagery, ShareMode type) throws Exception {
        Uri uri;
        switch (type) {
            case STILL:
                Bitmap bitmap = renderStill(context, event, imagery);
                shareBitmap(context, bitmap, caption);
                break;
            case GIF:
                uri = renderGif(context, event, imagery, false);
                shareGif(context, uri, caption);
                break;
            default:
                break;
        }
    }

    public final void clearOldImages() {
        File outputDir = new File(App.Companion.getContext().getCacheDir(), "images");
        // Only files whose names start with "image" and whose last change is more than ten minutes
        // old are deleted; other files in the folder are left alone.
        long cutoff = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);

        if (outputDir.exists()) {
            for (File f : outputDir.listFiles()) {
                Intrinsics.checkExpressionValueIsNotNull(f, "f");
                String name = f.getName();
                Intrinsics.checkExpressionValueIsNotNull(name, "f.name");
                if (StringsKt.startsWith(name, "image", false)) {
                    if (f.lastModified() < cutoff) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Renders at full size first, as the unlock prompt's preview does.
     */
    public static Uri renderGif(Context context, Event event, EventImageLoader imagery) throws Exception {
        return INSTANCE.renderGif(context, event, imagery, false);
    }

    /**
     * Writes a GIF named from the current time to the cache "images" folder and returns its
     * FileProvider URI. The output is 650x650 over 48 frames, or 500x500 over 42 frames when
     * lowRes is set.
     */
    public final Uri renderGif(Context context, Event event, EventImageLoader imagery, boolean lowRes) throws Exception {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(imagery, "imagery");

        final File cacheDir = context.getCacheDir();
        final File outputDir = new File(cacheDir, "images");
        String storedName = "image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".gif";
        outputDir.mkdirs();
        String path = outputDir.toString() + "/" + storedName;

        FileOutputStream fos = new FileOutputStream(path);
        File file = new File(outputDir, storedName);
        // The URI is built before any bytes are written; the file gets its content from the
        // encoder later in this method.
        Uri uri = FileProvider.getUriForFile(context, "com.example.countdown.provider", file);

        int width = lowRes ? 500 : 650;
        int height = lowRes ? 500 : 650;
        GifEncoder encoder = new GifEncoder(true);
        encoder.start(fos, width, height);

        String revealAsset = "";
        switch (event.getType()) {
            case PARTY:
                revealAsset = "anniversary.webp";
                break;
            case HOLIDAY:
                revealAsset = "holiday.webp";
                break;
            case ANNIVERSARY:
                revealAsset = "anniversary.webp";
                break;
            case CONCERT:
                revealAsset = "concert.webp";
                break;
            case SPORT:
                revealAsset = "sport.webp";
                break;
            case SCHOOL:
                revealAsset = "school.webp";
                break;
            case TRIP:
                revealAsset = "trip.webp";
                break;
            case ANNOUNCEMENT:
                revealAsset = "announcement.webp";
                break;
            case BIRTHDAY:
                revealAsset = "anniversary.webp";
                break;
            case MOVIE:
                revealAsset = "movie.webp";
                break;
            case FLIGHT:
                revealAsset = "flight.webp";
                break;
            case GAMING:
                revealAsset = "game.webp";
                break;
            case OTHER:
                revealAsset = "other.webp";
                break;
            case WEDDING:
                revealAsset = "wedding.webp";
                break;
            case MOVING:
                revealAsset = "moving.webp";
                break;
            case CONVENTION:
                revealAsset = "other.webp";
                break;
            case SUBSCRIPTION:
                revealAsset = "other.webp";
                break;
        }

        // The output frame at this index is held for 400 ms instead of 40 ms. It is frame 10 for
        // GAMING, frame 7 for SCHOOL, and frame 0 for every other type.
        int revealStart = 0;
        switch (event.getType()) {
            case GAMING:
                revealStart = 10;
                break;
            case SCHOOL:
                revealStart = 7;
                break;
        }

        int totalFrames = lowRes ? 42 : 48;

        // One canvas target is reused for every frame. FrameBuffer keeps a copy of the frame
        // before it, for the encoder.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        FrameBuffer frameBuffer = new FrameBuffer(width, height);
        Canvas canvas = new Canvas(bitmap);
        AnimatedFrameCompositor imageFrames = null;
        Bitmap eventPhotoBitmap = null;
        Integer imageDuration = null;

        // blockingGet holds the calling thread until the reveal animation is decoded at output
        // size. The reveal is played once over the first output frames.
        AnimatedImage revealAnimation = EventImageLoader.companion.fetchAnimatedImage("asset:///reveals/" + revealAsset, width, height).blockingGet();
        Intrinsics.checkExpressionValueIsNotNull(revealAnimation, "revealAnimation");
        AnimatedFrameCompositor revealFrames = new AnimatedFrameCompositor(revealAnimation);
        RectF dest = new RectF(0f, 0f, width, height);

        // For web photos the chosen GIF's URL is loaded as WebP by swapping the extension, so
        // "a.gif" becomes "a.webp"; this is case-sensitive and applies to every occurrence.
        if (event.getPhotos() == PhotoType.WEB) {
            EventGIF gif = imagery.pickGif(event);
            String webpUrl = null;
            if (gif != null) {
                String gifUrl = gif.getGifUrl();
                if (gifUrl != null) {
                    webpUrl = StringsKt.replace(gifUrl, ".gif", ".webp", false);
                }
            }
            try {
                if (webpUrl != null) {
                    AnimatedImage webpImage = EventImageLoader.companion.fetchAnimatedImage(webpUrl, width, height).blockingGet();
                    Intrinsics.checkExpressionValueIsNotNull(webpImage, "Imagery.getAnimatedImage…th, height).blockingGet()");
                    imageFrames = new AnimatedFrameCompositor(webpImage);
                }
                // The animation's frames are centre-cropped into this bitmap on each loop pass, so
                // it must match the output size.
                eventPhotoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                // Without an animation this fails with a NullPointerException, reported below
                if (imageFrames.getAnimatedImage().getFrameDurations()[0] <= 0) {
                    // Substituting 40 when the first frame duration is zero or negative keeps the
                    // division below from ever dividing by zero once imageDuration is set.
                    imageDuration = 40;
                } else {
                    imageDuration = imageFrames.getAnimatedImage().getFrameDurations()[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getPhotos() == PhotoType.USER) {
            // User photos are fetched once at output size. A missing URI or a failed fetch leaves
            // eventPhotoBitmap null, so frames show only the gradient and text.
            Uri uri1 = imagery.resolvePhotoUri(event);
            if (uri1 != null) {
                try {
                    eventPhotoBitmap = EventImageLoader.companion.fetchBitmap(uri1, Integer.valueOf(width), Integer.valueOf(height), null, true).blockingGet();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Paint paint = new Paint(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode((Xfermode) new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // With opacity 50 the alpha is 255/100*50*0.8 = 102. LIGHTEN keeps the brighter of photo
        // and background in each channel.
        paint.setAlpha((int) (255f / 100f * event.getImageOpacity() * 0.8f));

        Paint animationPaint = new Paint(Color.BLACK);
        animationPaint.setAntiAlias(true);
        animationPaint.setFilterBitmap(true);
        animationPaint.setDither(true);

        // The same rectangle serves as source and destination, so the photo is copied 1:1. This
        // relies on eventPhotoBitmap having the output size.
        Rect sliceSource = new Rect(0, 0, width, height);
        android.support.v4.view.animation.FastOutSlowInInterpolator scaleInterpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
        // The day count is computed once, so every frame shows the same number.
        int daysLeft = event.getNextTime() < System.currentTimeMillis() ? event.getCorrectedTimeSince().getFirst() : event.getCorrectedTimeUntil().getFirst();

        Paint textPaint = new Paint();
        Typeface typeface = Typeface.create("sans-serif-black",
                android.graphics.Typeface.NORMAL);
        // The icon is resolved once and passed to drawOverlay on every frame, so it isn't reloaded
        // per frame. It is used only when the drawable is a BitmapDrawable.
        Drawable drawable = context.getResources().getDrawable(event.getColorForText() == Color.WHITE ? R.drawable.hurry_white_24dp : R.drawable.hurry_black_24dp);
        Bitmap hurryIcon = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;

        for (int frame = 0; frame < totalFrames; frame++) {
            // Every frame is rebuilt from opaque black, which also makes the finished frame fully
            // opaque.
            canvas.drawColor(Color.BLACK);
            drawGradient(canvas, event, false);

            // Left on its own, this step maps output time onto source frames by integer division,
            // and the result wraps with the modulo.
            if (imageFrames != null) {
                // Output frames are 40 ms apart, so this maps output time onto source frames. For
                // example, with imageDuration 80, frame 10 gives 400/80 = 5, which is then taken
                // modulo the frame count.
                int index = (40 * frame / imageDuration) % imageFrames.getAnimatedImage().getFrameCount();
                Bitmap decodedBitmap = imageFrames.frameAt(index);
                EventImageLoader.companion.drawCenterCrop(decodedBitmap, eventPhotoBitmap);
            }

            // The zoom and fade progress stays 0 up to frame 11 and then rises linearly to 1 at
            // frame 25; frame 18 gives 7/14 = 0.5. The interpolator then eases this value.
            float scalePercentage = Math.max(0f, Math.min(1f, ((float) frame - 11f) / 14f));
            float interpolatedRatio = scaleInterpolator.getInterpolation(scalePercentage);

            if (eventPhotoBitmap != null) {
                canvas.save();
                // Only user photos zoom, about the centre, from 1x up to 1.5x; web animations stay
                // at 1x.
                float scale = event.getPhotos() == PhotoType.USER ? 1 + interpolatedRatio / 2 : 1f;
                canvas.scale(scale, scale, (float) width / 2, (float) height / 2);
                canvas.drawBitmap(eventPhotoBitmap, sliceSource, sliceSource, paint);
                canvas.restore();
            }
            canvas.save();
            // drawOverlay lays things out on a 1024-unit square, and this scale maps it onto the
            // output; at 650 pixels the factor is 650/1024, about 0.635.
            canvas.scale((float) width / 1024, (float) height / 1024, 0f, 0f);
            drawOverlay(context, canvas, event, daysLeft, interpolatedRatio, textPaint, typeface, hurryIcon);
            canvas.restore();

            // The reveal advances one of its own frames per output frame and stops drawing once
            // frame reaches its frame count.
            if (frame < revealAnimation.getFrameCount()) {
                Bitmap drawBitmap = revealFrames.nextFrame();
                canvas.drawBitmap(drawBitmap, null, dest, animationPaint);
            }

            // For GAMING, frame 10 is held 400 ms, the last frame is held 1000 ms, and every other
            // frame lasts 40 ms.
            int delay = revealStart == frame ? 400 : frame == totalFrames - 1 ? 1000 : 40;
            // The encoder receives the current frame along with the previous one from FrameBuffer,
            // which is blank on the first frame. Copying the current frame into the buffer only
            // after addFrame keeps the two different.
            encoder.addFrame(fos, bitmap, frameBuffer.getBitmap(), delay);
            frameBuffer.draw(bitmap);
        }

        if (eventPhotoBitmap != null) {
            eventPhotoBitmap.recycle();
        }

        bitmap.recycle();
        frameBuffer.recycle();

        encoder.finish(fos);

        // If our file is more than 5MB we try again in a smaller format
        if (file.length() > 1024 * 1024 * 5 && !lowRes) {
            return renderGif(context, event, imagery, true);
        }

        return uri;
    }

    /**
     * Draws the number onto a round 192x192 bitmap
     * filled with the event's gradient
     */
    public final Bitmap createIconBitmap(Event event, int number) {
        // Corners outside the oval keep the bitmap's initial transparency, which leaves the number
        // on a round badge.
        Intrinsics.checkParameterIsNotNull(event, "event");
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_4444);
        canvas.setBitmap(bitmap);

        drawGradient(canvas, event, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setLetterSpacing(-0.02f);
        paint.setTypeface(Typeface.create("sans-serif-black", android.graphics.Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(event.getColorForText());
        // Text size and baseline follow the digit count: 1 digit gives 145 at 150, 2 digits give
        // 100 at 131, and 3 or more give 70 at 122. A minus sign counts as a character, so -5 uses
        // the two-digit case.
        switch (String.valueOf(number).length()) {
            case 1:
                paint.setTextSize(145f);
                break;
            case 2:
                paint.setTextSize(100f);
                break;
            default:
                paint.setTextSize(70f);
                break;
        }
        float baseline;
        switch (String.valueOf(number).length()) {
            case 1:
                baseline = 150f;
                break;
            case 2:
                baseline = 131f;
                break;
            default:
                baseline = 122f;
                break;
        }
        canvas.drawText(String.valueOf(number), (float) 192 / 2, baseline, paint);
        return bitmap;
    }

    /**
     * Draws an event to a bitmap at 1024x1024
     * to share
     */
    private Bitmap renderStill(Context context, Event event,
                               EventImageLoader imagery) {
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        drawGradient(canvas, event, false);

        // The photo comes from resolvePhotoUri whatever the event's photo type. If it is missing
        // or fails to load, the poster has only the gradient and text.
        Uri uri = imagery.resolvePhotoUri(event);
        Bitmap eventPhotoBitmap = null;
        if (uri != null) {
            try {
                eventPhotoBitmap = EventImageLoader.companion.fetchBitmap(uri, Integer.valueOf(1024), Integer.valueOf(1024), null, true).blockingGet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (eventPhotoBitmap != null) {
            Paint paint = new Paint(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // Unlike the GIF path, this uses SCREEN with the full opacity and no 0.8 factor, so
            // opacity 50 gives an alpha of 127.
            paint.setXfermode((Xfermode) new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            paint.setAlpha((int) (255f / 100f * event.getImageOpacity()));
            // The photo is stretched to the full 1024 square rather than cropped.
            canvas.drawBitmap(eventPhotoBitmap,
                    new Rect(0, 0, eventPhotoBitmap.getWidth(), eventPhotoBitmap.getHeight()),
                    new Rect(0, 0, 1024, 1024),
                    paint);
        }

        // A progress of 1 draws the text fully opaque. Passing no icon makes drawOverlay load the
        // icon itself.
        drawOverlay(context, canvas, event, event.getNextTime() < System.currentTimeMillis() ? event.getCorrectedTimeSince().getFirst() : event.getCorrectedTimeUntil().getFirst(), 1f, new Paint(), Typeface.create("sans-serif-black", android.graphics.Typeface.NORMAL), null);

        Intrinsics.checkExpressionValueIsNotNull(bitmap, "bitmap");
        return bitmap;
    }

    /**
     * Draws a background gradient onto a canvas with the
     * event's gradient colors
     */
    private void drawGradient(Canvas canvas, Event event, boolean circleCrop) {
        Pair<Integer, Integer> gradientColors = event.getGradient();
        Paint gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
        // The first gradient colour starts at the bottom-left corner and the second ends at the
        // top-right, mirrored beyond that span.
        gradientPaint.setShader(new LinearGradient(0, (float) canvas.getHeight(), (float) canvas.getWidth(), 0, gradientColors.getFirst(), gradientColors.getSecond(), Shader.TileMode.MIRROR));
        if (circleCrop) {
            canvas.drawOval(0, 0, (float) canvas.getWidth(), (float) canvas.getHeight(), gradientPaint);
        } else {
            canvas.drawRect(0, 0, (float) canvas.getWidth(), (float) canvas.getHeight(), gradientPaint);
        }
    }

    /**
     * Draws the overlay of the poster which includes the
     * large number of days away with the event name and other
     * text/design elements
     */
    private void drawOverlay(Context context, Canvas poster, Event event, int amountAway, float scalePercentage, Paint paint, Typeface typeface, Bitmap hurryIconBitmap) {
        // The caller's Paint is changed in place. Each property changed further down is set again
        // here, so a Paint reused across GIF frames draws the same way on every call.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setLetterSpacing(-0.02f);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(event.getColorForText());
        // The text fades in with progress; 0.5 gives an alpha of 127.
        paint.setAlpha((int) (255f * scalePercentage));
        switch (event.getColorForText()) {
            case android.graphics.Color.WHITE:
                break;
        }
        // Text size follows the digit count (450, 420, then 380 for three or more), always on the
        // 540 baseline.
        switch (String.valueOf(amountAway).length()) {
            case 1:
                paint.setTextSize(450f);
                break;
            case 2:
                paint.setTextSize(420f);
                break;
            default:
                paint.setTextSize(380f);
                break;
        }
        poster.drawText(String.valueOf(amountAway), (float) 1024 / 2, 540f, paint);

        paint.setXfermode((Xfermode) null);
        paint.setLetterSpacing(0f);

        paint.setTextSize(95f);

        if (event.getColorForText() == Color.WHITE) {
            paint.setShadowLayer(15, 0, 3, Color.argb((int) (32 * scalePercentage), 0, 0, 0));
        }

        // The name's size is min(95, 1638.4 / length). Names of up to 17 characters stay at 95,
        // and a 20-character name gets about 81.9.
        paint.setTextSize(Math.min(95f, ((float) 1024 * 0.8f * 2) / ((float) event.getName().length())));
        poster.drawText(event.getName(), (float) 1024 / 2, 710f, paint);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(52f);

        // The second line joins the days_left string with the event time, formatted as a long date
        // in the default locale.
        poster.drawText(context.getResources().getString(R.string.days_left, amountAway) + " • " + SimpleDateFormat.getDateInstance(DateFormat.LONG).format(new Date(event.getTime())), (float) 1024 / 2, 800f, paint);

        paint.setXfermode((Xfermode) null);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(50f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        // With right alignment the watermark ends 50 units in from the right edge, on a baseline
        // 50 units above the bottom.
        poster.drawText(context.getResources().getString(R.string.watermark), (float) 1024 - 50f, (float) 1024 - 50f, paint);

        Bitmap hurryIcon = null;
        if (hurryIconBitmap != null) {
            hurryIcon = hurryIconBitmap;
        } else {
            Drawable drawable = context.getResources().getDrawable(event.getColorForText() == Color.WHITE ? R.drawable.hurry_white_24dp : R.drawable.hurry_black_24dp);
            if (drawable instanceof BitmapDrawable) {
                hurryIcon = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        if (hurryIcon != null) {
            Bitmap icon = hurryIcon;
            // The icon fills a 55-unit box, x 554 to 609 and y 930 to 985. It is drawn with the
            // text paint, so it shares the text's fade alpha.
            poster.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect(1024 / 2 + 42, 1024 - 94, 1024 / 2 + 97, 1024 - 39), paint);
        }
    }

    /**
     * Writes the bitmap as a PNG into cache/images and returns a FileProvider URI for it. The
     * quality value has no effect on lossless PNG output.
     */
    private Uri saveBitmap(Context context, Bitmap bitmap, String name) {
        try {
            File cacheDir = context.getCacheDir();
            File outputDir = new File(cacheDir, "images");
            outputDir.mkdirs();

            String path = outputDir.toString() + "/" + name;
            FileOutputStream fileout = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);

            fileout.close();
            File file = new File(outputDir, name);
            Uri uri = FileProvider.getUriForFile(context, "com.example.countdown.provider", file);
            return uri;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure yields null, and shareBitmap then starts no chooser.
        return null;
    }

    /**
     * The read-URI grant lets the receiving app open the cached file. NEW_TASK on both the intent
     * and the chooser lets a non-Activity context start them.
     */
    public final void shareBitmap(Context context, Bitmap bitmap, String text) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(text, "text");

        String storedImageName = "image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        Uri uri = saveBitmap(context, bitmap, storedImageName);
        if (uri == null) return;
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        sendIntent.putExtra("android.intent.extra.STREAM", (Parcelable) uri);
        sendIntent.setType("image/*");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent,
                context.getResources().getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    /**
     * Uses the same flags as shareBitmap but sets the GIF MIME type. There is no null check on uri
     * because renderGif returns a URI or throws.
     */
    private void shareGif(Context context, Uri uri, String caption) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", caption);
        sendIntent.putExtra("android.intent.extra.STREAM", (Parcelable) uri);
        sendIntent.setType("image/gif");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Holds a copy of the last encoded frame at output size. Since every frame is opaque, drawing
     * a new one over the buffer replaces its content fully.
     */
    public static final class FrameBuffer {

        private final Bitmap bitmap;
        private final Canvas canvas;
        private final Paint paint;

        public FrameBuffer(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            canvas = new Canvas((bitmap));
            paint = new Paint(Color.BLACK);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final void draw(Bitmap bitmap) {
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }

        public final void recycle() {
            bitmap.recycle();
        }
    }

    /**
     * Turns an animated image's partial frames into full frames at the image's own size.
     * compositeBitmap keeps the content that persists between frames, decodedBitmap receives the
     * raw decoded frame, and frameBitmap is the result returned to callers.
     */
    public static final class AnimatedFrameCompositor {
        private final AnimatedImage animatedImage;
        private final Bitmap frameBitmap;
        private final Paint framePaint;
        private final Paint clearPaint;
        private final Bitmap compositeBitmap;
        private final Bitmap decodedBitmap;
        private final Rect frameRect;
        private final Canvas compositeCanvas;
        private final Canvas frameCanvas;
        /**
         * -1 means no frame has been shown yet, so the first nextFrame call renders frame 0.
         */
        private int frameIndex = -1;
        private final RectF frameRectF;

        public AnimatedFrameCompositor(AnimatedImage animatedImage) {
            Intrinsics.checkParameterIsNotNull(animatedImage, "animatedImage");
            this.animatedImage = animatedImage;
            this.frameIndex = -1;
            Paint paint = new Paint(Color.BLACK);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
            this.framePaint = paint;
            paint = new Paint(Color.TRANSPARENT);
            paint.setXfermode((Xfermode) new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.clearPaint = paint;
            this.frameBitmap = Bitmap.createBitmap(this.animatedImage.getWidth(), this.animatedImage.getHeight(),
                    Bitmap.Config.ARGB_4444);
            this.decodedBitmap = Bitmap.createBitmap(this.animatedImage.getWidth(), this.animatedImage.getHeight(),
                    Bitmap.Config.ARGB_4444);
            this.compositeBitmap = Bitmap.createBitmap(this.animatedImage.getWidth(), this.animatedImage.getHeight
                    (), Bitmap.Config.ARGB_4444);
            this.frameRect = new Rect();
            this.frameRectF = new RectF();
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.compositeCanvas = new Canvas(this.compositeBitmap);
        }

        public final AnimatedImage getAnimatedImage() {
            return this.animatedImage;
        }

        /**
         * Returns the same frameBitmap object on every call, and the next call overwrites it, so
         * callers must draw it before asking again.
         */
        public final Bitmap nextFrame() {
            int nextFrameIndex = this.frameIndex + 1;
            this.frameIndex = nextFrameIndex;
            // At the end of a loop the index wraps to 0 and the accumulated content is cleared, so
            // each loop starts empty.
            if (nextFrameIndex >= this.animatedImage.getFrameCount() || this.frameIndex < 0) {
                this.frameIndex = 0;
                this.compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            this.frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            AnimatedDrawableFrameInfo nextFrameInfo = this.animatedImage.getFrameInfo(this.frameIndex);
            float fx = nextFrameInfo.xOffset;
            float fy = nextFrameInfo.yOffset;
            int fw = nextFrameInfo.width;
            int fh = nextFrameInfo.height;
            boolean keepFrame = nextFrameInfo.disposalMethod == AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT;

            this.frameRect.set(0, 0, fw, fh);
            this.frameRectF.set(fx, fy, fx + fw, fy + fh);

            // The new frame's region is cleared in the kept content first. Inside that rectangle
            // the frame replaces what was there instead of blending over it.
            this.compositeCanvas.drawRect(this.frameRectF, this.clearPaint);
            this.frameCanvas.drawBitmap(this.compositeBitmap, 0f, 0f, this.framePaint);
            this.animatedImage.getFrame(this.frameIndex).renderFrame(fw, fh, this.decodedBitmap);
            this.frameCanvas.drawBitmap(this.decodedBitmap, this.frameRect, this.frameRectF,
                    this.framePaint);

            // Only DISPOSE_DO_NOT frames stay in the kept content for later frames. With any other
            // disposal method their region is left cleared.
            if (keepFrame) {
                this.compositeCanvas.drawRect(this.frameRectF, this.clearPaint);
                this.compositeCanvas.drawBitmap(this.decodedBitmap, this.frameRect, this.frameRectF,
                        this.framePaint);
            } else {
                this.compositeCanvas.drawRect(this.frameRectF, this.clearPaint);
            }

            Bitmap bitmap = this.frameBitmap;
            Intrinsics.checkExpressionValueIsNotNull(bitmap, "frameBitmap");
            return bitmap;
        }

        /**
         * Only moves forward, so an earlier index is reached by wrapping. For example, with frame count
         * 10, frameIndex 7 and index 2, 4 frames are skipped and the frame returned is 2. Asking
         * for the current index runs a full loop.
         */
        public final Bitmap frameAt(int index) {
            // Asking for the frame right after the current one skips none: with frameIndex 3 and
            // index 4, framesToAdvance is 0 and a single nextFrame returns frame 4.
            int framesToAdvance = index - this.frameIndex - 1;
            if (framesToAdvance < 0) {
                framesToAdvance += this.animatedImage.getFrameCount();
            }
            for (int i = 0; i < framesToAdvance; i++) {
                nextFrame();
            }
            return nextFrame();
        }
    }
}
