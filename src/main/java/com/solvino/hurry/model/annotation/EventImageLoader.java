/*
 * Chooses and shows the picture for an event in a Fresco SimpleDraweeView. User photos come
 * straight from the event. Web photos come from a per-event list of GIF records, held in an
 * in-memory map that the DAO fills at construction. loadPhoto resolves a still URI and an animated
 * URL through resolvePhotoUri and pickGif, hands both to the static ImageLoader, and then
 * applyOpacity sets the alpha and the layer blending. ImageLoader also offers Maybe-based fetches
 * of a decoded still Bitmap, optionally resized and center-cropped, or of an AnimatedImage.
 */
package com.solvino.hurry.model.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.functions.Consumer;

import com.count.dowsan.R;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public final class EventImageLoader {
    @android.support.annotation.NonNull()
    private final com.solvino.hurry.model.source.BaseEventDao dataSource;
    // Time after which the first cached GIF of an event is replaced by another one
    private final int cacheDurationMs = 1800000;
    /**
     * Maps an event id to that event's GIF list. Lists are replaced whole, either by cacheGifs or
     * by the constructor's DAO subscription, so the latest write for an id wins.
     */
    @android.support.annotation.NonNull()
    private final java.util.HashMap<java.lang.String, java.util.List<com.solvino.hurry.model.entity.EventGIF>> gifCache;
    /**
     * ImageLoader's constructor is private, so this is its only instance; fetchBitmap's callbacks
     * also use it for cropping.
     */
    @android.support.annotation.NonNull()
    public static final com.solvino.hurry.model.annotation.EventImageLoader.ImageLoader companion = new ImageLoader();
    
    public final void cacheGifs(@android.support.annotation.NonNull()
    com.solvino.hurry.model.entity.Event event, @android.support.annotation.NonNull()
    java.util.List<com.solvino.hurry.model.entity.EventGIF> gifs) {
        // This replaces the list for the id rather than appending to it, and a later DAO emission
        // for the same id overwrites it again.
        gifCache.put(event.getId(), gifs);
    }
    
    /**
     * Returns null for non-WEB events and for ids with no cached list or an empty one. Otherwise
     * it returns the first GIF, unless more than cacheDurationMs (30 minutes) has passed since its
     * lastUsed and at least two GIFs are cached. In that case the last GIF is stamped with the
     * current time, persisted and returned. Example: first GIF used 40 minutes ago with three
     * cached gives the third GIF; with only one cached, the first is returned unchanged.
     */
    @android.support.annotation.Nullable()
    public final com.solvino.hurry.model.entity.EventGIF pickGif(@android.support.annotation.NonNull()
    com.solvino.hurry.model.entity.Event event) {
        if (event.getPhotos() != PhotoType.WEB) {
            return null;
        }
        List<EventGIF> list = gifCache.get(event.getId());
        if (list != null && !list.isEmpty()) {
            EventGIF gif = list.get(0);
            // Math.abs counts a lastUsed in the future the same as one in the past, so a clock set
            // back by more than 30 minutes also triggers the switch.
            if (Math.abs(System.currentTimeMillis() - gif.getLastUsed()) > cacheDurationMs && list.size() >= 2) {
                EventGIF lastGif = list.get(list.size() - 1);
                lastGif.setLastUsed(System.currentTimeMillis());
                // The stamp is set on the element held in the cached list and also saved through
                // the DAO, so it lasts beyond this in-memory list.
                dataSource.updateGif(lastGif);
                return lastGif;
            }
            return gif;
        }
        return null;
    }
    
    /**
     * USER events give their stored photo URI. WEB events give the still URL of the GIF that
     * pickGif selects, which can stamp and persist a GIF as a side effect. Any other type, or a
     * WEB event with no GIF, gives null.
     */
    @android.support.annotation.Nullable()
    public final android.net.Uri resolvePhotoUri(@android.support.annotation.NonNull()
    com.solvino.hurry.model.entity.Event event) {
        if (event.getPhotos() == PhotoType.USER) {
            return event.getPhotoUri();
        }
        if (event.getPhotos() == PhotoType.WEB) {
            EventGIF gif = pickGif(event);
            if (gif != null) {
                return Uri.parse(gif.getStillUrl());
            }
        }
        return null;
    }
    
    /**
     * Only WEB events with highQuality set get an image loaded here; every other case clears the
     * controller. pickGif can run three times in one call: through resolvePhotoUri, in the branch
     * below, and through applyOpacity. Once the duration has passed, each of those runs stamps the
     * last GIF again.
     */
    public final void loadPhoto(@android.support.annotation.NonNull()
    android.content.Context context, @android.support.annotation.NonNull()
    com.facebook.drawee.view.SimpleDraweeView imageView, @android.support.annotation.NonNull()
    com.solvino.hurry.model.entity.Event event, boolean highQuality, boolean animate) {
        // Alpha is reset to full first so that a value left from an earlier event shown in this
        // view does not carry over; applyOpacity sets it again afterwards.
        imageView.setAlpha(1.0F);
        if (event.getPhotos() == PhotoType.WEB && highQuality) {
            Uri uri = resolvePhotoUri(event);
            if (uri != null) {
                String gifUrl;
                // The preference picks the full GIF URL or the small one, both taken from the same
                // GIF record.
                if (Prefs.Companion.isEnabled(context, Prefs.Companion.getHighQualityGifs())) {
                    EventGIF gif = pickGif(event);
                    if (gif != null) {
                        gifUrl = gif.getGifUrl();
                    } else {
                        gifUrl = null;
                    }
                } else {
                    EventGIF gif = pickGif(event);
                    if (gif != null) {
                        gifUrl = gif.getSmallGifUrl();
                    } else {
                        gifUrl = null;
                    }
                }
                // Load the WebP variant instead of the GIF
                if (gifUrl != null && gifUrl.endsWith(".gif")) {
                    // Cutting the last three characters removes "gif" but keeps the dot, so
                    // "a/200.gif" becomes "a/200.webp".
                    gifUrl = gifUrl.substring(0, gifUrl.length() - 3) + "webp";
                }
                // With the high-quality preference on, a "200.webp" segment becomes "giphy.webp".
                // With it off, or with no such segment, the URL passes through unchanged, and null
                // stays null.
                String url = gifUrl != null && Prefs.Companion.isEnabled(context, Prefs.Companion.getHighQualityGifs())
                        ? gifUrl.replace("200.webp", "giphy.webp") : gifUrl;
                // Both the still URI and the animated URL are passed, so loadImage can fall back
                // to the still image when animation is not wanted or is turned off system-wide.
                companion.loadImage(imageView, uri, url, animate);
            } else {
                // A null URI means no GIF is cached for the event; clearing the controller stops a
                // reused view from showing the previous event's image.
                imageView.setController((DraweeController) null);
            }
        } else {
            imageView.setController((DraweeController) null);
        }
        // updateUserPhotos is true here because USER events skip the loading branch above, so
        // their photo is set in applyOpacity.
        applyOpacity(imageView, event, true);
    }
    
    /**
     * Opacity is an integer percent divided by 100, so 60 gives alpha 0.6. WEB events get alpha
     * only when a still URI resolves. USER events get their URI and alpha only when
     * updateUserPhotos is true. Below 100 the view draws through a hardware layer whose paint
     * blends in SCREEN mode; at 100 or more the layer and its paint are removed.
     */
    public final void applyOpacity(@android.support.annotation.NonNull()
    com.facebook.drawee.view.SimpleDraweeView imageView, @android.support.annotation.NonNull()
    com.solvino.hurry.model.entity.Event event, boolean updateUserPhotos) {
        if (event.getPhotos() == PhotoType.WEB) {
            if (resolvePhotoUri(event) != null) {
                imageView.setAlpha(event.getImageOpacity() / 100.0F);
            }
        } else if (event.getPhotos() == PhotoType.USER && updateUserPhotos) {
            imageView.setImageURI(event.getPhotoUri());
            imageView.setAlpha(event.getImageOpacity() / 100.0F);
        }
        if (event.getImageOpacity() < 100) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            // A layer paint's xfermode only takes effect when the view is composited as a layer,
            // which is why the layer type is set together with the paint.
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            imageView.setLayerPaint(paint);
        } else {
            imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            imageView.setLayerPaint(null);
        }
    }
    
    public final com.solvino.hurry.model.source.BaseEventDao getDataSource() {
        return dataSource;
    }
    
    public final java.util.HashMap<java.lang.String, java.util.List<com.solvino.hurry.model.entity.EventGIF>> getGifCache() {
        return gifCache;
    }
    
    /**
     * Each emission of active events starts a new GIF-list subscription for every event in it, and
     * each result is written into gifCache by id. The Disposables returned by both subscribe calls
     * are not kept, so updates continue for as long as the DAO's streams emit.
     */
    public EventImageLoader(@android.support.annotation.NonNull()
    com.solvino.hurry.model.source.BaseEventDao dataSource) {
        super();
        this.dataSource = dataSource;
        this.gifCache = new HashMap<>();
        // Fills the cache with the stored GIFs of every event
        this.dataSource.observeActiveEvents().subscribe(new Consumer<List<Event>>() {
            @Override
            public void accept(List<Event> events) {
                // The loop variable is final so the inner callback can capture it as the map key.
                for (final Event event : events) {
                    getDataSource().getGifsForEvent(event.getId()).subscribe(new Consumer<List<EventGIF>>() {
                        @Override
                        public void accept(List<EventGIF> gifs) {
                            getGifCache().put(event.getId(), gifs);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Wraps Fresco loading and decoding. It keeps no fields, and records in a view tag under
     * R.id.url what each view last displayed.
     */
    public static final class ImageLoader {
        
        /**
         * When animate is true and system animations are on, it loads gifUrl with auto-playing
         * animation and returns. Otherwise it loads uri as a static RGB_565 image. Each path does
         * nothing if the requested value equals the view's tag. The tag is written only in
         * onFinalImageSet, so a load that failed or has not finished is requested again on the
         * next call. Passing the old controller lets Fresco reuse it.
         */
        public final void loadImage(@android.support.annotation.NonNull()
        final com.facebook.drawee.view.SimpleDraweeView imageView, @android.support.annotation.Nullable()
        final android.net.Uri uri, @android.support.annotation.Nullable()
        final java.lang.String gifUrl, boolean animate) {
            if (animate) {
                if (!ScreenUtils.INSTANCE.isAnimationDisabled(imageView.getContext())) {
                    Object gifTag = imageView.getTag(R.id.url);
                    // Skip reloading when the view already shows this URL
                    if (!(gifUrl == null ? gifTag == null : gifUrl.equals(gifTag))) {
                        imageView.setController((DraweeController) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                .setUri(gifUrl).setOldController(imageView.getController()).setAutoPlayAnimations(true))
                                .setControllerListener((ControllerListener) new ControllerListener() {
                                    @Override
                                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                        imageView.setTag(R.id.url, gifUrl);
                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, Object imageInfo) {
                                    }

                                    @Override
                                    public void onRelease(String id) {
                                    }

                                    @Override
                                    public void onSubmit(String id, Object callerContext) {
                                    }

                                    @Override
                                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                    }
                                }).build());
                    }
                    return;
                }
            }
            // The same tag holds a String on the animated path and a Uri here. A String never
            // equals a Uri, so switching between the two paths always reloads.
            Object uriTag = imageView.getTag(R.id.url);
            if (!(uri == null ? uriTag == null : uri.equals(uriTag))) {
                // Forcing a static image decodes only the first frame, and RGB_565 takes two bytes
                // per pixel with no alpha.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setImageDecodeOptions(new ImageDecodeOptionsBuilder().setForceStaticImage(true).setBitmapConfig(Bitmap.Config.RGB_565).build()).build();
                imageView.setController((DraweeController) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())).setImageRequest(request))
                        .setControllerListener((ControllerListener) new ControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                imageView.setTag(R.id.url, uri);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, Object imageInfo) {
                            }

                            @Override
                            public void onRelease(String id) {
                            }

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }
                        }).build());
            }
        }
        
        /**
         * Nothing is requested until subscription, and each subscription starts its own pipeline
         * fetch. Resizing and center-cropping apply only when both width and height are given.
         * CallerThreadExecutor runs the subscriber directly, so success or error arrives on the
         * thread the pipeline calls back on.
         */
        @android.support.annotation.NonNull()
        public final Maybe<android.graphics.Bitmap> fetchBitmap(@android.support.annotation.NonNull()
        final android.net.Uri uri, @android.support.annotation.Nullable()
        final java.lang.Integer width, @android.support.annotation.Nullable()
        final java.lang.Integer height, @android.support.annotation.Nullable()
        final Postprocessor postProcessor, final boolean centerCrop) {
            return Maybe.create(new MaybeOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(final MaybeEmitter<Bitmap> emitter) {
                    ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                    if (width != null && height != null) {
                        requestBuilder.setResizeOptions(ResizeOptions.forDimensions(width.intValue(), height.intValue()));
                    }
                    ImageRequestBuilder decodingBuilder = requestBuilder.setImageDecodeOptions(new ImageDecodeOptionsBuilder().setForceStaticImage(true)
                            .setBitmapConfig(Bitmap.Config.RGB_565).build());
                    if (postProcessor != null) {
                        decodingBuilder.setPostprocessor(postProcessor);
                    }
                    ImageRequest request = decodingBuilder.build();
                    Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            emitter.onError(new Exception("Image failed to load"));
                        }

                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (bitmap != null) {
                                // Cropping draws into a new bitmap, so this branch needs no copy.
                                // Without both dimensions, centerCrop is ignored.
                                if (centerCrop && width != null && height != null) {
                                    Bitmap cropped = companion.createCroppedBitmap(bitmap, width.intValue(), height.intValue());
                                    emitter.onSuccess(cropped);
                                } else {
                                    // The pipeline's bitmap is valid only during this callback, so
                                    // subscribers get a copy of it.
                                    emitter.onSuccess(bitmap.copy(bitmap.getConfig(), false));
                                }
                            } else {
                                emitter.onError(new Exception("Fresco returned null bitmap"));
                            }
                        }
                    }, CallerThreadExecutor.getInstance());
                }
            });
        }
        
        /**
         * Requests gifUrl resized to width by height without forcing a static image, so an
         * animated source decodes as a CloseableAnimatedImage, whose AnimatedImage is emitted. A
         * static result fails with "incorrect type".
         */
        @android.support.annotation.NonNull()
        public final Maybe<AnimatedImage> fetchAnimatedImage(@android.support.annotation.NonNull()
        final java.lang.String gifUrl, final int width, final int height) {
            return Maybe.create(new MaybeOnSubscribe<AnimatedImage>() {
                @Override
                public void subscribe(final MaybeEmitter<AnimatedImage> emitter) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(gifUrl))
                            .setResizeOptions(ResizeOptions.forDimensions(width, height)).build();
                    Fresco.getImagePipeline().fetchDecodedImage(request, null)
                            .subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                                @Override
                                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                    if (dataSource != null) {
                                        // A null result reference gives a null image, which fails
                                        // the instanceof check below and ends in the "incorrect
                                        // type" error.
                                        CloseableReference<CloseableImage> reference = dataSource.getResult();
                                        CloseableImage image;
                                        if (reference != null) {
                                            image = reference.get();
                                        } else {
                                            image = null;
                                        }
                                        // Only animated images are expected here
                                        if (image instanceof CloseableAnimatedImage) {
                                            emitter.onSuccess(((CloseableAnimatedImage) image).getImage());
                                        } else {
                                            emitter.onError(new Exception("Fresco returned incorrect type"));
                                        }
                                        // Closing the reference keeps the animated image itself.
                                        CloseableReference.closeSafely(reference);
                                    } else {
                                        emitter.onError(new Exception("Fresco returned null bitmap"));
                                    }
                                }

                                @Override
                                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                    emitter.onError(new Exception("Image failed to load"));
                                }
                            }, CallerThreadExecutor.getInstance());
                }
            });
        }
        
        /**
         * Example: a 400x200 source into a 100x100 output gives scale max(0.25, 0.5) = 0.5, a
         * scaled size of 200x100, left -50 and top 0, so 50 pixels are clipped on each side. A
         * null source rect draws the whole bitmap. The Canvas constructor requires a mutable
         * output.
         */
        public final void drawCenterCrop(@android.support.annotation.NonNull()
        android.graphics.Bitmap bitmap, @android.support.annotation.NonNull()
        android.graphics.Bitmap output) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float outputWidth = output.getWidth();
            float sourceWidth = width;
            float outputHeight = output.getHeight();
            float sourceHeight = height;
            // Scale so the source covers the whole output, then center it
            float scale = Math.max(outputWidth / sourceWidth, outputHeight / sourceHeight);
            float scaledWidth = sourceWidth * scale;
            float scaledHeight = scale * sourceHeight;
            float left = (output.getWidth() - scaledWidth) / 2;
            float top = (output.getHeight() - scaledHeight) / 2;
            RectF destination = new RectF(left, top, scaledWidth + left, scaledHeight + top);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            new Canvas(output).drawBitmap(bitmap, null, destination, paint);
        }
        
        @android.support.annotation.NonNull()
        public final android.graphics.Bitmap createCroppedBitmap(@android.support.annotation.NonNull()
        android.graphics.Bitmap bitmap, int width, int height) {
            // A bitmap from createBitmap is mutable, as drawCenterCrop's Canvas needs. ARGB_4444
            // keeps alpha at two bytes per pixel, and the scale chosen in drawCenterCrop covers
            // the whole output.
            Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            drawCenterCrop(bitmap, dest);
            return dest;
        }
        
        private ImageLoader() {
            super();
        }
    }
}
