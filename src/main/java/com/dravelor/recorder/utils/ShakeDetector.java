/*
 * Recognizes a shake from accelerometer readings and calls a ShakeListener. Both constructors
 * derive a threshold from a sensitivity and call start, which registers for accelerometer events
 * at game rate. onSensorChanged samples at most every 100 ms and turns the change in x+y+z since
 * the last sample into a speed scaled by the elapsed time. Three samples above threshold with no
 * gap over 500 ms fire onShake, at most once per second.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dravelor.recorder.prefs.SettingsStore;

public class ShakeDetector implements SensorEventListener
{
    private Context context;
    private Sensor accelerometer;
    private ShakeListener listener;
    private SensorManager sensorManager;
    private boolean running;

    private int threshold;  //加速度检测阈值
    private long lastMotionTime;
    private long lastShakeTime;
    private long lastSampleTime;    //上次采样时间
    private int shakeCount;
    private float lastX, lastY, lastZ;

    public ShakeDetector(Context context)
    {
        lastX = -1.0f;
        lastY = -1.0f;
        lastZ = -1.0f;
        shakeCount = 0;
        this.context = context;
        // Read once here; a later change to the stored setting needs setSensitivity.
        float sensitivity = SettingsStore.getShakeSensitivity();
        threshold = thresholdFromSensitivity(sensitivity);
        start();
    }

    public ShakeDetector(Context context, int sensitivity)
    {
        lastX = -1.0f;
        lastY = -1.0f;
        lastZ = -1.0f;
        shakeCount = 0;
        this.context = context;
        threshold = thresholdFromSensitivity((float) sensitivity);
        start();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        long temp = System.currentTimeMillis();
        // More than 500 ms since the last above-threshold sample resets the count, so the three
        // hits must come close together.
        if ((temp - lastMotionTime) > 500)    // 每0.5s后作为一组检测
        {
            shakeCount = 0;
        }

        if ((temp - lastSampleTime) > 100) { // 每100毫秒更新一次
            long duration = temp - lastSampleTime;
            lastSampleTime = temp;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // E.g. a sum change of 3.0 over 120 ms gives 3.0 / 120 * 10000 = 250.
            float speedVal = Math.abs(x + y + z - lastX - lastY - lastZ) /
                    duration * 10000;
            if (speedVal > threshold) {
                shakeCount++;
                if ((shakeCount >= 3) && ((temp - lastShakeTime) > 1000))    //连续大于阈值次数达3次，防误判,且两次触发间隔至少1秒
                {
                    lastShakeTime = temp;
                    shakeCount = 0;
                    if ( listener != null) {
                        listener.onShake();
                    }
                }
                lastMotionTime = temp;
            }
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void start()
    {
        running = true;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null )
        {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if ( accelerometer != null )
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        running = false;
        // accelerometer is set only when start found a sensor, so stop before that does nothing.
        if ( accelerometer != null ) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setListener(ShakeListener l)
    {
        listener = l;
    }

    public void clearListener()
    {
        if ( listener != null )
        {
            listener = null;
        }
    }

    public void setSensitivity(int sensitivity) {
        threshold = thresholdFromSensitivity((float) sensitivity);
    }

    private int thresholdFromSensitivity(float sensitivity)
    {
        // Linear map to 3000 - 13 * sensitivity: 0 gives 3000, 50 gives 2350, 100 gives 1700, so
        // higher sensitivity lowers the bar.
        sensitivity = (int) (2000 + 1000 - (1.00f * sensitivity / 100) * (1000 + 300));
        return (int)sensitivity;
    }

    public interface ShakeListener
    {
        public void onShake();
    }
}
