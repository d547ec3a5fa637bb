/*
 * Bundles a started task's Future with the callback, action and parameters it began with, so
 * whoever holds the job can cancel it or report its outcome later. Every field is set once in the
 * constructor and only read afterwards.
 */
package com.obrenor.app;

import com.obrenor.app.ws.ParameterKey;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Class that holds a pending job: its future, callback, action and parameters.
 */
public class PendingJob<T>
{
    private Future<T> future;
    private DataCallback<T> callback;
    private Action action;
    private Map<ParameterKey, Object> paramMap;
    /**
     * The initializer never takes effect, since the constructor always assigns the argument.
     */
    private boolean callBackOnFail = true;

    public PendingJob(Future<T> future, DataCallback<T> callback, Action action, Map<ParameterKey, Object> paramMap, boolean callBackOnFail)
    {
        this.future = future;
        this.callback = callback;
        this.action = action;
        this.callBackOnFail = callBackOnFail;
        this.paramMap = paramMap;
    }
    
    public Future<T> getFuture()
    {
        return future;
    }
    
    public DataCallback<T> getCallback()
    {
        return callback;
    }
    
    public Action getAction()
    {
        return action;
    }
    
    public Map<ParameterKey, Object> getParamMap()
    {
        return paramMap;
    }
    
    public boolean callBackOnFail()
    {
        return callBackOnFail;
    }
    
    public void cancel()
    {
        if(future != null)
        {
            // Passing true lets a running task be interrupted; with a null future this method does
            // nothing, and the callback is not notified here.
            future.cancel(true);
        }
    }
}
