// Stand-in for the trace SDK's location mode.
package com.baidu.trace.model;

public enum LocationMode { High_Accuracy, Battery_Saving, Device_Sensors }
