/*
 * Base for a checkout request that runs as a Runnable. run asks the subclass's doRequest to start
 * the call on the data manager, keeps the returned PendingResult, and leaves result delivery to
 * the callback passed into that call. The volatile cancelled flag and pendingResult let cancel,
 * called from another thread, stop the request before it starts or cancel the pending call once it
 * exists.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PendingResult;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TmDataAction<T> implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(TmDataAction.class);

    protected DataCallback<T> callback;

    private volatile PendingResult<T> pendingResult;

    private volatile boolean cancelled;

    protected TmDataAction() {
    }

    /**
     * Reports to the callback only before any pending result exists and while not cancelled;
     * otherwise it just logs. In every case it then cancels.
     */
    protected final void setFailure(Throwable e) {
        if(pendingResult == null && callback != null && !cancelled) {
            callback.onFailure(e);
        }else{
            logger.error(e.getClass().getSimpleName() + e);
            e.printStackTrace();
        }

        cancel();
    }

    public void setCallback(DataCallback<T> callback) {
        this.callback = callback;
    }

    public PendingResult<T> getFutureResult() {
        return pendingResult;
    }

    public void setFutureResult(PendingResult futureResult) {
        this.pendingResult = futureResult;
    }

    @Override
	public final void run() {
        if (cancelled) {
            return;
        }
        try {
            PendingResult<T> result = doRequest(TmToolkitCheckout.getDataManager());
            pendingResult = result;
            // cancel may run between doRequest and the assignment above and see no pending result,
            // so this re-check cancels the call here.
            if (cancelled && result != null) {
                result.cancel();
            }
        } catch (Throwable e) {
            setFailure(e);
        }
    }

    public void cancel() {
		cancelled = true;

		if(pendingResult != null) {
			pendingResult.cancel();
		}
	}

    protected boolean isCancelled() {
		return cancelled;
	}

    protected abstract PendingResult<T> doRequest(CheckoutDataManager dataManager) throws DataOperationException;
}
