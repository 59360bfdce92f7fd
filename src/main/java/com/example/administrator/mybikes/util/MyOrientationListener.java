/*
 * Registers itself with the sensor service on start() and forwards the first value of each
 * orientation reading to the one registered callback. A reading is forwarded only when it differs
 * from the last forwarded value by more than one degree. lastX starts at 0, so the first reading
 * above 1 or below -1 is forwarded. stop() before start() does nothing, because sensorManager is
 * still null. Readings that arrive while no callback is set still update lastX.
 */
package com.example.administrator.mybikes.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading (degrees) from the orientation sensor when it changes by more than
 * one degree. Without such a sensor nothing is reported.
 */
public class MyOrientationListener implements SensorEventListener {
    private final Context context;
    private SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    private float lastX;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        // Strictly more than one degree: with lastX at 10, a reading of 10.8 is dropped and 11.5
        // is forwarded and becomes the new lastX.
        if (Math.abs(x - lastX) > 1.0f) {
            lastX = x;
            if (onOrientationListener != null) {
                onOrientationListener.onOrientationChanged(x);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
