/*
 * Creates named threads with preset priorities and returns them unstarted, so the caller must call
 * start(). The generic factories differ only in priority. The network and disk data-thread
 * factories pass every argument to their thread's constructor and pick the priority from the wait
 * argument.
 */
package com.zalralor.helpers;

import com.zalralor.dataaccess.DataThreadDisk;
import com.zalralor.dataaccess.DataThreadNetwork;
import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.events.OnNetworkDataListener;

public final class ThreadFactory {

    public static Thread newThread(final Runnable runnable, final String threadName)
    {
        final Thread thread = new Thread(runnable, threadName);
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
   
    public static Thread newLowPriorityThread(final Runnable runnable, final String threadName)
    {
        final Thread thread = new Thread(runnable, threadName);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
   
    public static Thread newNormPriorityThread(final Runnable runnable, final String threadName)
    {
        final Thread thread = new Thread(runnable, threadName);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
    
    public static DataThreadNetwork newThreadNetwork(final String url, final String etag, final OnNetworkDataListener callback, final Integer callbackId, final Object wait)
    {
        final DataThreadNetwork thread = new DataThreadNetwork(url, etag, callback, callbackId, wait);
       
        // A null wait object gets maximum priority; passing one drops the thread to minimum
        // priority.
        if (wait == null) {
        	thread.setPriority(Thread.MAX_PRIORITY);
        } else {
        	thread.setPriority(Thread.MIN_PRIORITY);
        }
        
        return thread;
    }
    
    public static DataThreadDisk newThreadDisk (final String url, final String extension, final OnDiskCacheListener callback, final Integer callbackId, final Object wait)
    {
        final DataThreadDisk thread = new DataThreadDisk(url, extension, callback, callbackId, wait);
        
        // Same wait-based priority rule as newThreadNetwork.
        if (wait == null) {
        	thread.setPriority(Thread.MAX_PRIORITY);
        } else {
        	thread.setPriority(Thread.MIN_PRIORITY);
        }
        
        return thread;
    }
}
