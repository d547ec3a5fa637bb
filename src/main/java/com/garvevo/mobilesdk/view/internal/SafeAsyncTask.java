/*
 * Wraps an AsyncTask by composition so that each callback a subclass writes runs inside a
 * SafeRunnable, which catches and logs exceptions instead of letting them escape. Each instance
 * creates one inner SafeTask in its constructor; the public methods forward to it, and each
 * SafeTask hook forwards back to the same-named outer method. Because that delegate is never
 * replaced, a SafeAsyncTask can be executed only once, as with AsyncTask itself.
 */
package com.garvevo.mobilesdk.view.internal;

import android.os.AsyncTask;

/**
 * {@link AsyncTask} wrapper that runs every callback inside a {@link SafeRunnable}.
 * 
 */
public abstract class SafeAsyncTask<Params, Progress> {
    // Internal private class
    private class SafeTask extends AsyncTask<Params, Progress, Void> {
        @Override
        protected Void doInBackground(final Params... params) {
            // Runs on the worker thread; if the subclass throws, SafeRunnable handles it and the
            // task still completes, so onPostExecute is called as normal.
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun(){
                    SafeAsyncTask.this.doInBackground(params);
                }
            };
            r.run();
            // The result type is Void, so the result handed to onPostExecute is always null.
            return null;
        }

        @Override
        protected void onCancelled() {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onCancelled();
                }
            };
            r.run();
        }

        /**
         * This override does not call super, so the outer onCancelled() is reached through the
         * outer onCancelled(Void) rather than through the framework's default route.
         */
        @Override
        protected void onCancelled(Void result) {
            // Copied into a final local so the anonymous class can capture it.
            final Void res = result;
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onCancelled(res);
                }
            };
            r.run();
        }

        @Override
        protected void onPostExecute(Void result) {
            final Void res = result;
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onPostExecute(res);
                }
            };
            r.run();
        }

        @Override
        protected void onPreExecute() {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onPreExecute();
                }
            };
            r.run();
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            final Progress[] vals = values;
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onProgressUpdate(vals);
                }
            };
            r.run();
        }
        
        /**
		 * Exposing {@link AsyncTask#publishProgress(Object...)}.
		 * 
		 * @param values
		 */
        public final void publishTheProgress(Progress ... values) {
			// AsyncTask.publishProgress is protected, so this public method is how the outer class
			// reaches it on the delegate.
			publishProgress(values);
		}
    }

    /**
     * {@link SafeTask} instance.
     */
    private SafeAsyncTask<Params, Progress>.SafeTask delegate;

    /**
     * Constructor.
     */
    public SafeAsyncTask() {
    	this.delegate = new SafeTask();
    }
    
    /**
     * Execute the {@link SafeAsyncTask}.
     * 
     * @param params
     * @return the AsyncTask's return
     */
    public final AsyncTask<Params, Progress, Void> execute(final Params... params) {
    	// AsyncTask expects execute to be called on the main thread, and a second call on the same
    	// delegate throws IllegalStateException.
    	return delegate.execute(params);
    }
    
    /**
     * {@link AsyncTask#doInBackground(Object...)}.
     * 
     * @param params
     * @return the value
     */
    protected abstract Void doInBackground(Params... params);
    
    /**
     * {@link AsyncTask#onCancelled()}.
     */
    protected void onCancelled() { }
    
    /**
     * {@link AsyncTask#onCancelled(Object)}.
     * 
     * @param result
     */
    protected void onCancelled(final Void result) {
        // A subclass that overrides only the no-argument version is still notified when the
        // delegate reports cancellation with a result.
        onCancelled();
    }
    
    /**
     * {@link AsyncTask#onPostExecute(Object)}.
     * 
     * @param result
     */
    protected void onPostExecute(final Void result) { }
    
    /**
     * {@link AsyncTask#onPreExecute()}.
     */
    protected void onPreExecute() { }
    
    /**
     * {@link AsyncTask#onProgressUpdate(Object...)}.
     * 
     * @param progress
     */
    protected void onProgressUpdate(final Progress... progress) { }
    
    /**
     * {@link AsyncTask#publishProgress(Object...)}.
     * 
     * @param progress
     */
    public void publishProgress(final Progress... progress) {
    	// Meant to be called from doInBackground; the values reach onProgressUpdate on the main
    	// thread through the delegate.
    	delegate.publishTheProgress(progress);
    }
    
    /**
     * {@link AsyncTask#cancel(boolean)}.
     * 
     * @param param
     * @return
     */
    public boolean cancel(final boolean param) {
    	return delegate.cancel(param);
    }
    
    /**
     * {@link AsyncTask#isCancelled()}.
     * 
     * @return
     */
    public boolean isCancelled() {
    	return delegate.isCancelled();
    }
    
    /**
     * {@link AsyncTask#getStatus()}.
     * 
     * @return
     */
    public AsyncTask.Status getStatus() { 
    	return delegate.getStatus();
    }
}
