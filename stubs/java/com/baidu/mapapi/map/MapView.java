// Stand-in for the Baidu map SDK's MapView: a plain view with no map tiles; it draws the markers and the
// own-location dot of its BaiduMap around the map centre, and holds the shown info window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaiduMap map;

    public MapView(Context context) {
        super(context);
        setUp();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
    }

    public BaiduMap getMap() {
        if (map == null) {
            map = new BaiduMap(this);
        }
        return map;
    }

    /** There are no zoom controls to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
                Marker marker = (Marker) overlay;
                drawAt(canvas, marker.getPosition(), marker.icon == null ? null : marker.icon.bitmap, Color.RED);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            LatLng me = new LatLng(map.myLocationData.latitude, map.myLocationData.longitude);
            MyLocationConfiguration config = map.myLocationConfiguration;
            drawAt(canvas, me, config == null || config.customMarker == null ? null : config.customMarker.bitmap,
                    Color.BLUE);
        }
    }

    /** Web Mercator pixels around the map centre at the map's zoom (256 pixels show the world at zoom 0). */
    private void drawAt(Canvas canvas, LatLng point, Bitmap icon, int color) {
        MapStatus status = map.getMapStatus();
        double scale = 256 * Math.pow(2, status.zoom) / (2 * Math.PI);
        float x = (float) (getWidth() / 2.0 + scale * Math.toRadians(point.longitude - status.target.longitude));
        float y = (float) (getHeight() / 2.0 - scale * (mercator(point.latitude) - mercator(status.target.latitude)));
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        } else {
            paint.setColor(color);
            canvas.drawCircle(x, y, 8, paint);
        }
    }

    private static double mercator(double latitude) {
        double phi = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }
}
