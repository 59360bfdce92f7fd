// Stand-in for the trace SDK's client (a service): keeps each entity's track in memory (shared by every client),
// records the device locations for the current trace while gathering, and answers track queries on the main thread.
package com.baidu.trace;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnTraceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {
    private static final Map<String, List<TrackPoint>> TRACKS = new HashMap<>();
    private static final int NO_RESULT = 3003;
    private final Context context;
    private Trace trace;
    private LocationClient gatherer;
    private LocationMode locationMode = LocationMode.High_Accuracy;
    private int gatherInterval = 5;
    private int packInterval = 30;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * These intervals and the location mode are only stored and never passed to the LocationClient
     * that gathers, whereas the SDK's client uses them to pace gathering and packing.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        if (this.trace != null && trace != this.trace) stopGathering();
        this.trace = trace;
        synchronized (TRACKS) {
            if (!TRACKS.containsKey(trace.getEntityName())) TRACKS.put(trace.getEntityName(), new ArrayList<TrackPoint>());
        }
        // Success is always reported here, while the SDK's client can answer a start with an error
        // status.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStartTraceCallback(0, "成功");
            }
        });
    }

    public void startGather(final OnTraceListener listener) {
        final int status;
        if (trace == null) {
            status = 12001;
        } else if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            status = 12002;
        } else {
            status = 0;
            if (gatherer == null) {
                final String entity = trace.getEntityName();
                gatherer = new LocationClient(context);
                gatherer.registerLocationListener(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        if (location.getLocType() != 61) return;
                        synchronized (TRACKS) {
                            TRACKS.get(entity).add(new TrackPoint(new LatLng(location.getLatitude(), location.getLongitude()),
                                    System.currentTimeMillis() / 1000));
                        }
                    }
                });
                gatherer.start();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStartGatherCallback(status,
                        status == 0 ? "成功" : status == 12001 ? "轨迹服务未开启" : "没有定位权限");
            }
        });
    }

    /** Stops the given trace if it is this client's current one; null trace and null listener are allowed. */
    public void stopTrace(Trace trace, final OnTraceListener listener) {
        final boolean current = trace != null && this.trace != null
                && (trace == this.trace || String.valueOf(trace.getEntityName()).equals(this.trace.getEntityName()));
        if (current) {
            stopGathering();
            this.trace = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStopTraceCallback(current ? 0 : 11004, current ? "成功" : "轨迹服务未开启");
            }
        });
    }

    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<TrackPoint> found = new ArrayList<>();
                for (TrackPoint p : track(request.getEntityName())) {
                    if (p.getLocTime() >= request.getStartTime()
                            && (request.getEndTime() == 0 || p.getLocTime() <= request.getEndTime())) found.add(p);
                }
                if (listener != null) listener.onHistoryTrackCallback(new HistoryTrackResponse(found.isEmpty() ? NO_RESULT : 0, found));
            }
        });
    }

    public void queryLatestPoint(final LatestPointRequest request, final OnTrackListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<TrackPoint> points = track(request.getEntityName());
                TrackPoint last = points.isEmpty() ? null : points.get(points.size() - 1);
                if (listener != null) listener.onLatestPointCallback(last == null ? new LatestPointResponse(NO_RESULT, null)
                        : new LatestPointResponse(0, new LatestPoint(last.getLocation(), last.getLocTime())));
            }
        });
    }

    private static List<TrackPoint> track(String entity) {
        synchronized (TRACKS) {
            List<TrackPoint> points = TRACKS.get(entity);
            return points == null ? new ArrayList<TrackPoint>() : new ArrayList<>(points);
        }
    }

    private void stopGathering() {
        if (gatherer != null) {
            gatherer.stop();
            gatherer = null;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
