// Stand-in for the trace SDK's latest point query.
package com.baidu.trace.api.track;

/**
 * Tag and service id have no getters here.
 */
public class LatestPointRequest {
    private final int tag;
    private final long serviceId;
    private final String entityName;

    public LatestPointRequest(int tag, long serviceId, String entityName) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
