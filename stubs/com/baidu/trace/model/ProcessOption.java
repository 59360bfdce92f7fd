// Stand-in for the trace SDK's track processing options (kept; the stand-in answers the recorded points).
package com.baidu.trace.model;

/**
 * Setters only store each option and return this for chaining; this stub reads none back, unlike
 * the SDK's getters.
 */
public class ProcessOption {
    private boolean needDenoise;
    private boolean needVacuate;
    private boolean needMapMatch;
    private int radiusThreshold;
    private TransportMode transportMode = TransportMode.driving;

    public ProcessOption setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
        return this;
    }

    public ProcessOption setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
        return this;
    }

    public ProcessOption setNeedMapMatch(boolean needMapMatch) {
        this.needMapMatch = needMapMatch;
        return this;
    }

    public ProcessOption setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
        return this;
    }

    public ProcessOption setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
        return this;
    }
}
