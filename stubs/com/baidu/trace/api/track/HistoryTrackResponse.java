// Stand-in for the trace SDK's history track answer (status 0 = points found).
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int status;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int status, List<TrackPoint> trackPoints) {
        this.status = status;
        this.trackPoints = trackPoints;
    }

    public int getStatus() {
        return status;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }

    public TrackPoint getStartPoint() {
        return trackPoints.isEmpty() ? null : trackPoints.get(0);
    }

    public TrackPoint getEndPoint() {
        return trackPoints.isEmpty() ? null : trackPoints.get(trackPoints.size() - 1);
    }
}
