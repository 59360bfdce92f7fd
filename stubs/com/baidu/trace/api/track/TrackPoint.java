// Stand-in for the trace SDK's history track point.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.Point;

public class TrackPoint extends Point {
    public TrackPoint(LatLng location, long locTime) {
        super(location, locTime);
    }
}
