// Stand-in for the trace SDK's trace: the service id and the entity whose track is recorded.
package com.baidu.trace;

public class Trace {
    private final long serviceId;
    private final String entityName;
    private boolean needObjectStorage;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setNeedObjectStorage(boolean needObjectStorage) {
        this.needObjectStorage = needObjectStorage;
    }
}
