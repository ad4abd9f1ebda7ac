package com.bc.lmsp.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detector on the accelerometer. It listens from construction, or start, until stop; once
 * the activity that made it is finishing, the next sensor event unregisters it.
 */
public class SensorManagerHelper implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * Speed, in the units computed in onSensorChanged, above which the movement counts as a shake.
     */
    private static final int SPEED_THRESHOLD = 3000;
    /**
     * Samples closer together than this many milliseconds are skipped.
     */
    private static final int UPDATE_INTERVAL_TIME = 50;

    private Context mContext;
    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;

    public SensorManagerHelper(Context context) {
        mContext = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Listens from construction; stop() unregisters and start() registers again.
        start();
    }

    public void start() {
        // Samples arrive at game rate but are thinned to one per 50 ms below.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only an Activity context stops itself; any other context needs stop().
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            sensorManager.unregisterListener(this);
            return;
        }
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // The first sample passes, since lastUpdateTime is 0. Its huge interval makes the speed
        // tiny, so it never counts as a shake.
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        // The time moves only with samples that are used, so the next interval is measured from
        // this one.
        lastUpdateTime = currentUpdateTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // Change of acceleration per 10 000 ms: e.g. a change of 20 m/s2 between samples 50 ms
        // apart gives 4000, a shake.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_THRESHOLD) {
            // setOnShakeListener must have been called before the first shake.
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
