// Stand-in for the map SDK's map view (a renderer): a plain FrameLayout holding a blank surface (it draws
// polylines and my location), a logo at index 1, and one small clickable view per marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final View surface;
    private boolean scaleControl = true;
    private boolean zoomControls = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("Map");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The flag is only stored, and nothing in this stub draws a scale bar or zoom buttons, whereas
     * the SDK's MapView shows or hides those controls with these calls.
     */
    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    /** Lifecycle calls of the hosting screen: this plain renderer holds no native resources to pause or release. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void refresh() {
        requestLayout();
        surface.invalidate();
    }

    /** Equirectangular projection around the map's target: {x, y} in pixels of this view. */
    float[] toScreen(LatLng p) {
        MapStatus s = map.getMapStatus();
        double k = 256 * Math.pow(2, s.zoom) / 360 * getResources().getDisplayMetrics().density;
        return new float[]{
                (float) (getWidth() / 2.0 + (p.longitude - s.target.longitude) * k * Math.cos(Math.toRadians(s.target.latitude))),
                (float) (getHeight() / 2.0 - (p.latitude - s.target.latitude) * k)};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Overlay o : map.overlays) {
            if (o instanceof Marker && ((Marker) o).position != null) {
                View v = ((Marker) o).view;
                float[] xy = toScreen(((Marker) o).position);
                int l = Math.round(xy[0] - v.getMeasuredWidth() / 2f);
                int t = Math.round(xy[1] - v.getMeasuredHeight());
                v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
            }
        }
    }

    private class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Surface(Context context) {
            super(context);
            setBackgroundColor(0xFFEFEBE3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Overlay o : map.overlays) {
                if (o instanceof Polyline && ((Polyline) o).points.size() > 1) {
                    Polyline line = (Polyline) o;
                    Path path = new Path();
                    for (LatLng p : line.points) {
                        float[] xy = toScreen(p);
                        if (path.isEmpty()) path.moveTo(xy[0], xy[1]);
                        else path.lineTo(xy[0], xy[1]);
                    }
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(line.width);
                    paint.setColor(line.color);
                    canvas.drawPath(path, paint);
                }
            }
            MyLocationData me = map.myLocation;
            if (map.myLocationEnabled && me != null) {
                float[] xy = toScreen(new LatLng(me.latitude, me.longitude));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF2F7FE0);
                canvas.drawCircle(xy[0], xy[1], 6 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
