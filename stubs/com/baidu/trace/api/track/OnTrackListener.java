// Stand-in for the trace SDK's track query listener (a class: callers override what they need).
package com.baidu.trace.api.track;

public class OnTrackListener {
    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }

    public void onLatestPointCallback(LatestPointResponse response) {
    }
}
