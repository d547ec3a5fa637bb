package com.garvevo.mobilesdk.view.internal;

import com.garvevo.mobilesdk.log.LogUtil;

import java.lang.reflect.Method;

/**
 * Runnable that catches exceptions thrown by {@link #safeRun()} so they do not crash the application.
 * 
 *
 */
public abstract class SafeRunnable implements Runnable {
	private static final LogUtil LOGGER = LogUtil.getInstance(SafeRunnable.class);
	
    /**
     * Only Exception is caught; Errors still propagate. run() is final, so subclasses put their
     * work in safeRun().
     */
    @Override
    public final void run() {
    	try {
    		safeRun();
    	} catch (Exception ex) {
    		throwException(ex);
    	}
    }
    
    /**
     * The method to be run.
     */
    public abstract void safeRun();
    
    /**
     * The method to be run if an exception is thrown during safeRun().
     * @param e exception
     */
    public void onException(Exception e) { }
    
    /**
     * Handle a thrown exception.
     * @param e exception
     */
    protected final void throwException(Exception e) {
    	try {
    		// Delegate only if a subclass overrides onException
    		Method not = this.getClass().getMethod("onException", Exception.class);
    		if (!not.getDeclaringClass().equals(SafeRunnable.class)) {
    			onException(e);
    			return;
    		}
    	} catch (Exception ex) {
    		LOGGER.e("Runnable encountered an exception.", ex);
    	}
    	LOGGER.e("Runnable encountered an exception.", e);
    }
}
