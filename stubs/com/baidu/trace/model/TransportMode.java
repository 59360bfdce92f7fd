// Stand-in for the trace SDK's transport mode of track processing.
package com.baidu.trace.model;

public enum TransportMode { driving, riding, walking }
