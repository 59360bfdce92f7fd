// Stand-in for the trace SDK's track supplement mode.
package com.baidu.trace.api.track;

public enum SupplementMode { no_supplement, driving, riding, walking }
