/*
 * Callback for an asynchronous operation: progress, result, error and finish.
 */
package com.obrenor.app;

public interface DataCallback<R>
{
    void onProgress(Progress progressPercent);
    
    void onSuccess(R result);
    
    void onFailure(Throwable error);
    
    void onFinish();
}
