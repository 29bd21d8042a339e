// Stand-in for Google Maps (a renderer, not on this host): a plain view that hands out its GoogleMap and draws
// a flat background with a pin at the camera target.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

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
