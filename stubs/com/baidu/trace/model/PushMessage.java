// Stand-in for the trace SDK's pushed message (text, or a fence alarm).
package com.baidu.trace.model;

import com.baidu.trace.api.fence.FenceAlarmPushInfo;

public class PushMessage {
    private final String message;
    private final FenceAlarmPushInfo fenceAlarmPushInfo;

    public PushMessage(String message, FenceAlarmPushInfo fenceAlarmPushInfo) {
        this.message = message;
        this.fenceAlarmPushInfo = fenceAlarmPushInfo;
    }

    public String getMessage() {
        return message;
    }

    public FenceAlarmPushInfo getFenceAlarmPushInfo() {
        return fenceAlarmPushInfo;
    }

    @Override
    public String toString() {
        return "PushMessage [message=" + message + ", fenceAlarmPushInfo=" + fenceAlarmPushInfo + "]";
    }
}
