/*
 * Runs the countdown wallpaper engine against a bitmap-backed surface and checks, from the text a
 * ShadowCanvas records, which event it draws, in what colour and when. Each test stores events
 * with add, builds the engine through showEngine the way the system would, then calls frame to
 * draw once and collect the texts. The canvas field is shared: BitmapSurface sets it on every lock
 * and frame reads it afterwards. Because the engine picks what to draw from the wall clock,
 * awaitSlot sleeps until a chosen window of a repeating cycle before each draw.
 */
package com.solvino.hurry.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;
import com.solvino.hurry.background.Events;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * LEGACY graphics mode keeps ShadowCanvas recording drawn text, which frame depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CountdownWallpaperServiceTest {
    private BaseEventDao dao;
    /**
     * Replaced on every lockCanvas call, so frame only ever sees the texts of the latest draw.
     */
    private Canvas canvas;

    @Before
    public void setUp() throws Exception {
        dao = freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private Event add(String id, int days, int textColor) {
        // Five hours past the whole days keep the count steady while the test runs: with days = 3
        // the engine is expected to draw "3".
        Event event = Events.add(dao, id, id, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days) + TimeUnit.HOURS.toMillis(5), NotificationType.SOME);
        // The colour is set on the stored event and saved again, so the engine reads it from the
        // store.
        event.setTextColor(textColor);
        dao.updateEvent(event);
        return event;
    }

    /** The system's part: bind the service, make an engine, give it a surface and show it. */
    private AnimatedWallpaperService.AnimationEngine showEngine() throws Exception {
        CountdownWallpaperService service = Robolectric.buildService(CountdownWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // On this host there is no real surface, so the engine's holder field is replaced by
        // reflection with BitmapSurface.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, new BitmapSurface());
        engine.onCreate(engine.getSurfaceHolder());
        // The surface is 1080 by 1920, the same size as the bitmaps that lockCanvas makes.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        return (AnimatedWallpaperService.AnimationEngine) engine;
    }

    /** Draws one frame and returns its texts, each with the colour it was drawn in. */
    private List<String> frame(AnimatedWallpaperService.AnimationEngine engine) {
        engine.drawFrame();
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
            // Masking with 0xFFFFFF drops alpha, so a colour of 0xFF112233 is recorded as
            // "112233".
            texts.add(text.text + "@" + Integer.toHexString(text.paint.getColor() & 0xFFFFFF));
        }
        return texts;
    }

    /** Waits until the clock is in the first second of a slot that starts at the given multiple of 5 s. */
    private static void awaitSlot(long cycle, long slot) throws InterruptedException {
        while (true) {
            long at = System.currentTimeMillis() % cycle;
            // The window from slot+300 to slot+1200 ms keeps clear of slot edges, so timing jitter
            // cannot move the draw into the neighbouring slot.
            if (at >= slot + 300 && at < slot + 1200) return;
            // floorMod keeps the wait positive: with cycle 5000, slot 0 and at = 2000 it sleeps
            // 3300 ms, and the loop checks the clock again on waking.
            Thread.sleep(Math.floorMod(slot + 300 - at, cycle));
        }
    }

    @Test
    public void engineDrawsTheFirstUpcomingEvent() throws Exception {
        add("trip", 3, 0xFF112233);
        AnimatedWallpaperService.AnimationEngine engine = showEngine();

        // With one event the cycle is 5 s, and its first second shows the days.
        awaitSlot(5000, 0);
        assertEquals(Arrays.asList("3@112233", "DAYS@112233"), frame(engine));
    }

    @Test
    public void secondEventFollowsInItsSlot() throws Exception {
        add("later", 7, 0xFF445566);
        add("sooner", 2, 0xFF112233);
        AnimatedWallpaperService.AnimationEngine engine = showEngine();

        // Two events share a 10 s cycle: the sooner one is drawn in the first 5 s, the later one
        // from 5000 ms on.
        awaitSlot(10000, 0);
        assertEquals(Arrays.asList("2@112233", "DAYS@112233"), frame(engine));
        awaitSlot(10000, 5000);
        assertEquals(Arrays.asList("7@445566", "DAYS@445566"), frame(engine));
    }

    @Test
    public void aLoneEventsSecondsCountDownFromSlotToSlot() throws Exception {
        add("trip", 3, 0xFF112233);
        AnimatedWallpaperService.AnimationEngine engine = showEngine();

        // Both frames are drawn 3.8 to 4.7 s into a 5 s cycle; the 1500 ms sleep leaves that
        // window, so the second awaitSlot waits for the next cycle and the seconds value has
        // changed.
        awaitSlot(5000, 3500);
        List<String> first = frame(engine);
        Thread.sleep(1500);
        awaitSlot(5000, 3500);
        List<String> second = frame(engine);
        assertEquals("SECS@112233", first.get(1));
        assertEquals("SECS@112233", second.get(1));
        assertNotEquals(first.get(0), second.get(0));
    }

    @Test
    public void textHidesWhileTheScreenIsLocked() throws Exception {
        add("trip", 3, 0xFF112233);
        AnimatedWallpaperService.AnimationEngine engine = showEngine();
        assertEquals(2, frame(engine).size());

        // A screen-off broadcast hides the text; the user-present broadcast, sent after unlock,
        // brings it back.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0, frame(engine).size());

        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(2, frame(engine).size());
    }

    /** The surface the system would give the engine: here a bitmap for each frame. */
    private class BitmapSurface extends BaseSurfaceHolder {
        @Override public void onUpdateSurface() {
        }

        @Override public void onRelayoutContainer() {
        }

        @Override public boolean onAllowLockCanvas() {
            return true;
        }

        @Override public boolean isCreating() {
            return false;
        }

        @Override public void setKeepScreenOn(boolean screenOn) {
        }

        @Override public Canvas lockCanvas() {
            // A new bitmap on each lock gives a fresh ShadowCanvas, so its text history holds only
            // the current frame.
            canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
            return canvas;
        }

        /**
         * Nothing is posted; the canvas field keeps the last frame for inspection.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
