// Stand-in for the map SDK's route: length (metres), duration (seconds) and the points along it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {
    private final int distance;
    private final int duration;
    private final List<LatLng> points;

    DrivingRouteLine(int distance, int duration, List<LatLng> points) {
        this.distance = distance;
        this.duration = duration;
        this.points = points;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
