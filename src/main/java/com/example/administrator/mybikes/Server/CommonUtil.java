package com.example.administrator.mybikes.Server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting for trace messages.
 */
public class CommonUtil {

    /**
     * The time of day of a millisecond timestamp, as HH:mm:ss.
     */
    public static String getHMS(long timestamp) {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(timestamp));
    }
}
