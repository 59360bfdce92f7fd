// Stand-in for the map SDK's map controller: keeps the overlays (markers become child views of the MapView),
// the camera (target/zoom) and my-location data, and reports camera moves to its listener.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    boolean myLocationEnabled;
    MyLocationData myLocation;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        if (overlay instanceof Marker) {
            final Marker marker = (Marker) overlay;
            ImageView icon = new ImageView(view.getContext());
            if (marker.icon != null) marker.icon.applyTo(icon);
            icon.setContentDescription(marker.title);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerListener != null) markerListener.onMarkerClick(marker);
                }
            });
            marker.view = icon;
            view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        view.refresh();
        return overlay;
    }

    public void clear() {
        for (Overlay o : overlays) {
            if (o instanceof Marker) view.removeView(((Marker) o).view);
        }
        overlays.clear();
        view.refresh();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus s = new MapStatus(update.target != null ? update.target : status.target,
                Float.isNaN(update.zoom) ? status.zoom : update.zoom);
        // The camera jumps straight to the new status. The listener then gets start, change and
        // finish once each on a later main-loop turn, whereas the real map animates the move and
        // reports changes along the way.
        status = s;
        view.refresh();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (statusListener == null) return;
                statusListener.onMapStatusChangeStart(s);
                statusListener.onMapStatusChange(s);
                statusListener.onMapStatusChangeFinish(s);
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.refresh();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        // The configuration is kept but never read, so its location mode and icon change nothing
        // on this map, unlike the real BaiduMap, which applies them.
        myLocationConfiguration = configuration;
    }
}
