// Stand-in for the trace SDK's recorded point: location and time (seconds since 1970).
package com.baidu.trace.model;

public class Point {
    private final LatLng location;
    private final long locTime;

    public Point(LatLng location, long locTime) {
        this.location = location;
        this.locTime = locTime;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }
}
