/*
 * Process-wide static holder for a latitude, longitude and locTime, each zero until some code
 * assigns it.
 */
package com.example.administrator.mybikes.Server;

public class CurrentLocation {
    public static double latitude;
    public static double longitude;
    public static long locTime;
}
