// Stand-in for Google Maps (a renderer, not on this host): a plain view that hands out its GoogleMap and draws
// a flat background with a pin at the camera target. A long press is told as the position under it, on a flat
// projection where the view's width spans 360 / 2^zoom degrees around the target.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;
    private GestureDetector gestures;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(0xFFDDDDDD);
        pin.setColor(Color.RED);
        gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                GoogleMap.OnMapLongClickListener listener = map.getLongClickListener();
                if (listener == null || getWidth() == 0) return;
                double degreesPerPixel = 360 / Math.pow(2, map.getZoom()) / getWidth();
                LatLng target = map.getTarget();
                listener.onMapLongClick(new LatLng(
                        target.latitude - (event.getY() - getHeight() / 2f) * degreesPerPixel,
                        target.longitude + (event.getX() - getWidth() / 2f) * degreesPerPixel));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public final void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** The map is handed over on the main thread once the view has been created (onCreate). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.getStyle() != null) {
            canvas.drawColor(0x22000000);
        }
        float radius = Math.max(4f, map.getZoom());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, pin);
    }
}
