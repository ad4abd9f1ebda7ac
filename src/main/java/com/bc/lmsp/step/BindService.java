package com.bc.lmsp.step;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts today's steps and passes each new count to the registered UpdateUiCallBack.
 * The step-counter sensor gives the steps since the phone started: today's count is that value
 * minus a base kept with the day in the "step" preferences (the first value seen on a day, or
 * moved back after a restart of the phone, so the day's steps carry on). A phone with only a
 * step-detector sensor counts one step per event.
 */
public class BindService extends Service implements SensorEventListener, StepCountListener, StepValuePassListener {
    private LcBinder lcBinder = new LcBinder();
    private UpdateUiCallBack mCallback;
    private SensorManager sensorManager;
    private SharedPreferences sp;

    public class LcBinder extends Binder {
        public BindService getService() {
            return BindService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("step", MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return lcBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it, so counting resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
    }

    public void registerCallback(UpdateUiCallBack callback) {
        mCallback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            countStep();
            return;
        }
        // The counter reports steps since the phone started, as a float; the cast keeps whole
        // steps.
        int total = (int) event.values[0];
        // With no base stored yet, the first value becomes the base, so the first count is 0.
        int base = sp.getInt("base", total);
        // On a new day the current total becomes the base, so the day starts at 0: a total of 5000
        // at the first event today gives 0.
        if (!isToday()) {
            base = total;
        } else if (total < base) {
            // The counter restarted with the phone: go on from the steps already counted today.
            base = total - sp.getInt("steps", 0);
        }
        sp.edit().putInt("base", base).apply();
        stepChanged(total - base);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void countStep() {
        // The detector gives one event per step: add one to today's stored count, or start at 1 on
        // a new day.
        stepChanged((isToday() ? sp.getInt("steps", 0) : 0) + 1);
    }

    @Override
    public void stepChanged(int stepCount) {
        // The day is stored with every count, so isToday holds from the first count of a day.
        sp.edit().putString("day", today()).putInt("steps", stepCount).apply();
        if (mCallback != null) {
            mCallback.updateUi(stepCount);
        }
    }

    private boolean isToday() {
        // Nothing stored yet reads as not today.
        return today().equals(sp.getString("day", null));
    }

    private String today() {
        // The date uses the phone's time zone, so a day ends at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
