/*
 * Fetches one image in a single blocking call, with 10-second connect and read timeouts, so it
 * belongs off the main thread. Any status other than 200 returns null without reading the body.
 * IOExceptions and runtime errors are logged and also give null. Every path that opened a
 * connection disconnects it.
 */
package com.example.administrator.mybikes.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network image loading for background threads.
 */
public class Util {

    /**
     * Downloads and decodes the image at url; null when the download or the decoding fails.
     */
    public static Bitmap getImageBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which reaches the caller
                // unchanged.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed in this inner finally, before the outer finally
                // disconnects.
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.i("test", "getImageBitmap " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
