/*
 * Runs a TmDataAction on a new thread and relays the action's callbacks back to the thread that
 * built this handler, by posting them through an Android Handler. execute registers this object as
 * the action's callback before starting the thread, so the data manager reports progress, success,
 * failure and finish here, and each is reposted to the stored DataCallback. cancel stops the
 * action and clears the callback. Success, failure and finish are not posted once the action
 * reports cancelled, and a runnable already queued finds a null callback and does nothing.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import android.os.Handler;

import com.obrenor.app.DataCallback;
import com.obrenor.app.Progress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataActionHandler<T> implements DataCallback<T> {

    private static Logger logger = LoggerFactory.getLogger(DataActionHandler.class);

    private TmDataAction<T> request;

    private DataCallback<T> callback;

    /**
     * Bound to the looper of the constructing thread, so construct this object on the thread that
     * should receive the callbacks.
     */
    private Handler handler = new Handler();

    private Throwable error;

    public DataActionHandler() {
    }

    public DataActionHandler(DataCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * The callback must be set before start so the worker thread's request passes this handler to
     * the data manager.
     */
    public DataActionHandler<T> execute(TmDataAction<T> request) {
        this.request = request;
        request.setCallback(this);
        Thread t = new Thread(request);
        t.start();
        return this;
    }

    @Override
    public void onProgress(final Progress status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(status);
                }
            }
        });
    }

    @Override
    public void onSuccess(final T result) {
        logger.debug("onSuccess(" + (result == null ? "null" : result.getClass().getSimpleName()) + "), result=" + result);
        if (!isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(final Throwable e) {
        if (!isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            });
        }
    }

    @Override
    public void onFinish() {
        if (!isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        callback = null;
    }

    private boolean isCancelled() {
        return request != null && request.isCancelled();
    }
}
