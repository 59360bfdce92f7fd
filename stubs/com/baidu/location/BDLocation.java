// Stand-in for the location SDK's location: type 61 = device fix, 167 = no location permission.
package com.baidu.location;

public class BDLocation {
    int locType;
    float radius;
    double latitude;
    double longitude;
    String addrStr;
    String city;

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }
}
