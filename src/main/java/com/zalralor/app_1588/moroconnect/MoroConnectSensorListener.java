/*
 * Detects a shake from sensor readings and, when the activity is a Home, treats it as a back
 * press. A reading is a jolt when its axis sum differs from the stored sum by more than MIN_FORCE;
 * jolts under 400 ms apart are counted, and three within 600 ms of the first make a shake. All
 * state lives in the fields and is cleared after a shake or a long gap.
 */
package com.zalralor.app_1588.moroconnect;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalralor.app_1588.home.Home;

public class MoroConnectSensorListener implements SensorEventListener {

  private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 400;//milliseconds
  private static final int MAX_TOTAL_DURATION_OF_SHAKE = 600;//milliseconds
  private static final int MIN_DIRECTION_CHANGE = 3;
  private static final int MIN_FORCE = 6;
  
  private long mFirstDirectionChangeTime = 0;
  private long mLastDirectionChangeTime;
  private int mDirectionChangeCount = 0;

  private float lastX=0, lastY=0, lastZ=0;

  
  private Activity activity;

  public MoroConnectSensorListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];
    // Only the sum of the axes is compared: x up by 4 and y down by 4 give a movement of 0.
    float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);
    if (totalMovement > MIN_FORCE) {

      long now = System.currentTimeMillis();
      // The first jolt opens the window; its gap is 0, so it counts as change one.
      if (mFirstDirectionChangeTime == 0) {
        mFirstDirectionChangeTime = now;
        mLastDirectionChangeTime = now;
      }

      long lastChangeWasAgo = now - mLastDirectionChangeTime;
      // Jolts at 0, 250 and 500 ms make a shake; at 0, 350 and 700 ms the count reaches 3 too
      // late, and counting goes on until a gap of 400 ms or more resets it.
      if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
        mLastDirectionChangeTime = now;
        mDirectionChangeCount++;

        // The baseline moves only on counted jolts.
        lastX = x;
        lastY = y;
        lastZ = z;
        
        if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
          long totalDuration = now - mFirstDirectionChangeTime;
          if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
        	  
		   	  // Only a Home reacts, but the state is reset for any activity.
		   	  if(activity instanceof Home){
		   		activity.onBackPressed();
		   	  }  
            resetShakeParameters();
          }
        }

      } else {
        resetShakeParameters();
      }

    }

  }
  


  /**
   * Zeroing the baseline makes the next reading compare against a sum of 0.
   */
  private void resetShakeParameters() {
    mFirstDirectionChangeTime = 0;
    mDirectionChangeCount = 0;
    mLastDirectionChangeTime = 0;
    lastX = 0;
    lastY = 0;
    lastZ = 0;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
