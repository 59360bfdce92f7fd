// Stand-in for the location SDK's client options (kept; needAddress decides whether address and city are filled).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    int minTime;
    int minDistance;
    int sensitivity;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenAutoNotifyMode(int minTime, int minDistance, int sensitivity) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        this.sensitivity = sensitivity;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
