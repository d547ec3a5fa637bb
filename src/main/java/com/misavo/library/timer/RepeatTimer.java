/*
 * Runs a tick every delay ms on an Android Handler, calling the tick listener each time and the
 * complete listener once the tick count reaches count. start posts the first tick, and each onTick
 * posts the next until done; stop clears pending posts. tickCount persists across stop and start,
 * so only reset or configure restarts the count.
 */
package com.misavo.library.timer;

import android.os.Handler;

import com.misavo.library.dev.Debug;

/**
 * 
 * RepeatTimer ticks at a fixed delay until the 
 * specified tick count is reached.
 * 
 */
public class RepeatTimer {
	private int delay;
	private int count;
	private int tickCount;
	private boolean running;
	private TickListener tickListener;
	private TickCompleteListener completeListener;
	private Handler handler = new Handler();
	private Runnable tickTask = new TickRunnable(this);


    public RepeatTimer() {
    	this(0, 0);
    }
    
    public RepeatTimer(int delay, int count) {
    	setDelay(delay);
    	setCount(count);
    }

    /**
     * With delay 100 and count 3, ticks land near 100, 200 and 300 ms and completion fires after
     * the third; with count 0 one tick still fires before completing.
     */
    final void onTick() {
    	Debug.v("onTick() running=" + running);
    	// A tick already queued when stop ran is ignored here.
    	if (running) {
	    	tickCount++;
	    	if (tickListener != null) {
	    		tickListener.onTick();
	    	}
	    	if (tickCount >= count) {
	    		if (completeListener != null) {
	    			completeListener.onComplete();
	    		}
	    	}
	    	else {
	    		handler.postDelayed(tickTask, delay);
	    	}
    	}
    }
    
    public void setDelay(int ms) {
    	delay = (ms <= 0)? 0 : ms;
    }

    public void setCount(int n) {
    	count = (n <= 0)? 0 : n;
    }
    
    public void configure(int ms, int n) {
    	setDelay(ms);
    	setCount(n);
    	reset();
    }
    
    public void setCompleteListener(TickCompleteListener listener) {
    	completeListener = listener;
    }
    
    public void setTickListener(TickListener listener) {
    	tickListener = listener;
    }
    
    public boolean isRunning() {
    	return running;
    }

    /**
     * Clears the count and stops, but does not restart; start must be called again.
     */
    public void reset() {
    	tickCount = 0;
    	if (running) {
    		stop();
    	}
    }
    
    public void start() {
    	if (!running) {
    		running = true;
    		Debug.v("start() running=" + running);
    		handler.postDelayed(tickTask, delay);
    	}
    }
    
    public void stop() {
    	if (running) {
    		running = false;
    		Debug.v("stop() running=" + running);
    		// Removes every callback and message on this handler, not only tickTask.
    		handler.removeCallbacksAndMessages(null);
    	}
    }
    
}
