// Stand-in for the location SDK's client (a device): hands the device locations of Android's LocationManager
// (last known, then updates) to its listeners on the main thread; locType 167 without the location permission.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location l = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (last != null) deliver(last);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    // Updates arrive every 1000 ms from each available provider. The interval and
                    // distance set through setOpenAutoNotifyMode are stored but ignored, whereas
                    // the Baidu SDK follows its option settings.
                    manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    private void deliver(Location location) {
        final BDLocation b = new BDLocation();
        if (location == null) {
            b.locType = 167;
        } else {
            b.locType = 61;
            b.radius = location.getAccuracy();
            // These are the device's own coordinates as Android reports them. The option's
            // coorType is never applied, while the Baidu SDK converts results into the requested
            // coordinate system.
            b.latitude = location.getLatitude();
            b.longitude = location.getLongitude();
            Places.Place place = option.needAddress ? Places.nearest(new LatLng(b.latitude, b.longitude), Double.MAX_VALUE) : null;
            if (place != null) {
                b.addrStr = place.address;
                b.city = place.city;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(b);
            }
        });
    }
}
