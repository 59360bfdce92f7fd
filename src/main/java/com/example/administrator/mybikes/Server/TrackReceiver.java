/*
 * Acquires the wake lock passed in when the screen turns off, and releases it when the screen
 * turns back on or the user unlocks, so the lock is held only while the screen is dark. A GPS
 * status broadcast is only logged. The receiver does not register itself, so its owner chooses
 * which of these actions reach it.
 */
package com.example.administrator.mybikes.Server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Holds the wake lock while the screen is off so the trace keeps uploading; the lock may be null.
 */
public class TrackReceiver extends BroadcastReceiver {
    private PowerManager.WakeLock wakeLock;

    public TrackReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // The isHeld check keeps acquire from running twice; an Android wake lock is
            // reference-counted by default, so a second acquire would need a second release.
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {
            Log.i("test", "GPS状态: " + intent.getExtras());
        }
    }
}
