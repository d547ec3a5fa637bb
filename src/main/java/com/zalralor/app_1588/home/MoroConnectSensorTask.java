/*
 * Listens to the accelerometer only on MoroConnect devices. execute registers a
 * MoroConnectSensorListener, pause unregisters it and resume registers it again, so readings
 * arrive only while the activity is in the foreground.
 */
package com.zalralor.app_1588.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalralor.app_1588.moroconnect.MoroConnectSensorListener;
import com.zalralor.framework.AbstractActivityII;

class MoroConnectSensorTask extends HomeTaskAbstract {

	static final String TAG = MoroConnectSensorTask.class.getName();
	
	private SensorManager sensorMgr;
	private MoroConnectSensorListener sensorListener;
	
	MoroConnectSensorTask(AbstractActivityII activity) {
		super(activity);	
	}

	@Override
	public void execute() {
		// sensorMgr and sensorListener are set only here, so pause and resume rely on execute
		// having run first.
		if (isMoroConnect) {
			// Fisrt get a sensor manager.
			sensorMgr = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			// Create the sensor listener.
			sensorListener = new MoroConnectSensorListener(activity);
			// Register listener.
			sensorMgr.registerListener(sensorListener, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}		
	}
	
	@Override
	public void pause() {
		if (isMoroConnect) {
			sensorMgr.unregisterListener(sensorListener);
		}
	}
	
	@Override
	public void resume() {
		if (isMoroConnect) {
			// Check whether listener was registered sucessfully and if not, unregister.
			boolean accelSupported = sensorMgr.registerListener(sensorListener, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			// registerListener returns false when there is no accelerometer or registration fails,
			// and the listener is then unregistered.
			if (!accelSupported) {
				sensorMgr.unregisterListener(sensorListener);
			}
		}
	}
}
