/*
 * Same three static fields as the Server package's CurrentLocation, but a distinct class, so
 * writes to one are never seen through the other.
 */
package com.example.administrator.mybikes.Utils;

public class CurrentLocation {
    public static double latitude;
    public static double longitude;
    public static long locTime;
}
