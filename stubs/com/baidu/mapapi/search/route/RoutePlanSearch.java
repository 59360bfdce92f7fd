// Stand-in for the map SDK's route planning service: an L-shaped street route between the two ends (along the
// meridian, then along the parallel), with its haversine length and a cycling time at 15 km/h, on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng a = option.from == null ? null : option.from.getLocation();
        LatLng b = option.to == null ? null : option.to.getLocation();
        if (a == null || b == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            LatLng corner = new LatLng(b.latitude, a.longitude);
            double metres = Places.distance(a, corner) + Places.distance(corner, b);
            result.lines = Collections.singletonList(new DrivingRouteLine((int) Math.round(metres),
                    (int) Math.round(metres / (15000 / 3600.0)), Arrays.asList(a, corner, b)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }
}
