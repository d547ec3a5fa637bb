package com.garvevo.mobilesdk.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.log.LogUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the sensor manager and the sensors in use
 */
public class SensorMonitor {
    
    private static final LogUtil LOGGER = LogUtil.getInstance(SensorMonitor.class);
    
    /**
     * Set semantics ignore a listener that is added twice. Iteration works on a snapshot, so a
     * listener may register or remove itself from inside a callback. One shared set serves both
     * sensors, so every listener receives events from whichever sensors are running and must check
     * event.sensor.
     */
    private Set<SensorEventListener> listeners = new CopyOnWriteArraySet<SensorEventListener>();
    
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor accelerometerSensor;
    
    private boolean isDestroyed = false;
    private boolean isAccMonitorStarted = false;
    private boolean isMagneticMonitorStarted = false;
    
    /**
     * The only listener ever registered with the SensorManager. It forwards each event to every
     * listener in the set, which lets the per-sensor stop calls unregister it from one sensor at a
     * time.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        
        @Override
        public void onSensorChanged(SensorEvent event) {
            for (SensorEventListener listener : listeners) {
                listener.onSensorChanged(event);
            }
        }
        
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            for (SensorEventListener listener : listeners) {
                listener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    /**
     * Package-private, so instances are created only within this package.
     */
    SensorMonitor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
    
    private void startAccelerometerMonitor(int sensorDelay) {
        // A non-null sensor means it is already registered. A later call's sensorDelay is then
        // ignored until the monitor is stopped.
        if (accelerometerSensor == null) {
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // On a device without an accelerometer nothing is registered and the flag stays false,
            // so the stop call does nothing.
            if (sensorList.size() > 0) {
                accelerometerSensor = sensorList.get(0);
                sensorManager.registerListener(sensorEventListener, accelerometerSensor, sensorDelay);
                isAccMonitorStarted = true;
                LOGGER.d("SensorMonitor Accelerometer monitoring started.");
            }
        }
    }
    
    private void stopAccelerometerMonitor() {
        if (isAccMonitorStarted) {
            sensorManager.unregisterListener(sensorEventListener, accelerometerSensor);
            // Clearing the sensor lets the next registration query and register it again.
            accelerometerSensor = null;
            isAccMonitorStarted = false;
            LOGGER.d("SensorMonitor Accelerometer monitoring stopped.");
        }
    }
    
    private void startMagneticFieldMonitor(int sensorDelay) {
        // Same rules as the accelerometer: only the first sensor of the type is used, and the
        // delay of later calls is ignored while it runs.
        if (magneticSensor == null) {
            List<Sensor> magneticSensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if ( magneticSensorList.size() > 0) {
                magneticSensor = magneticSensorList.get(0);
                sensorManager.registerListener(sensorEventListener, magneticSensor, sensorDelay);
                isMagneticMonitorStarted = true;
                LOGGER.d("SensorMonitor Magnetic field monitoring started.");
            }
        }
    }

    private void stopMagneticFieldMonitor() {
        if (isMagneticMonitorStarted) {
            sensorManager.unregisterListener(sensorEventListener, magneticSensor);
            magneticSensor = null;
            isMagneticMonitorStarted = false;
            LOGGER.d("SensorMonitor Magnetic field monitoring stopped.");
        }
    }
    
    /**
     * Registers the given listener in the listener list and starts the accelerometer monitor
     * @param listener sensor event listener
     * @param sensorDelay sensor data rate
     */
    public void registerAccelerometerListener(SensorEventListener listener, int sensorDelay) {
        // Once stopMonitors has run, registrations are silently dropped and never restart a
        // sensor.
        if (isDestroyed) {
            return;
        }
        try {
            listeners.add(listener);
            startAccelerometerMonitor(sensorDelay);
        } catch (Exception e) {
            LOGGER.e("Exception in SensorMonitor.", e);
        }
    }
    
    /**
     * Removes the given listener from the listener list and stops the accelerometer and magnetic field monitor
     * @param listener the sensor event listener given in registerAccelerometerListener method
     */
    public void removeAcclerometerListener(SensorEventListener listener) {
        try {
            listeners.remove(listener);
            // Both sensors stop only when no listener of either kind remains, since they share one
            // listener set.
            if (listeners.isEmpty()) {
                stopAccelerometerMonitor();
                stopMagneticFieldMonitor();
            }
        } catch (Exception e) {
            LOGGER.e("Exception in SensorMonitor.", e);
        }
    }
    
    /**
     * Registers the given listener in the listener list and starts the magnetic field monitor
     * @param listener sensor event listener
     * @param sensorDelay sensor data rate
     */
    public void registerMagneticFieldListener(SensorEventListener listener, int sensorDelay) {
        if (isDestroyed) {
            return;
        }
        try {
            listeners.add(listener);
            startMagneticFieldMonitor(sensorDelay);
        } catch (Exception e) {
            LOGGER.e("Exception in SensorMonitor.", e);
        }
    }
    
    /**
     * Removes the given listener from the listener list and stops the magnetic field and accelerometer monitor
     * @param listener the sensor event listener given in registerMagneticFieldListener method
     */
    public void removeMagneticFieldListener(SensorEventListener listener) {
        try {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                stopMagneticFieldMonitor();
                stopAccelerometerMonitor();
            }
        } catch (Exception e) {
            LOGGER.e("Exception in SensorMonitor.", e);
        }
    }
    
    /**
     * One-way: isDestroyed is never reset, so this instance cannot monitor again.
     */
    public void stopMonitors() {
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        stopAccelerometerMonitor();
        stopMagneticFieldMonitor();
    }
}
