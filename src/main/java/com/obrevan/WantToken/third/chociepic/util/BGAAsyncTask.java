/*
 * Forwards an AsyncTask's result or cancellation to a Callback, whose methods run on the main
 * thread.
 */
package com.obrevan.WantToken.third.chociepic.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that hands its result, or its cancellation, to a callback on the main thread.
 */
public abstract class BGAAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    private Callback<Result> mCallback;

    public BGAAsyncTask(Callback<Result> callback) {
        mCallback = callback;
    }

    /**
     * Already finished tasks are left alone; otherwise cancel(true) may interrupt the running
     * work.
     */
    public final void cancelTask() {
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mCallback != null) {
            mCallback.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mCallback != null) {
            mCallback.onTaskCancelled();
        }
        // Dropped after cancellation so the task stops referring to its caller.
        mCallback = null;
    }

    public interface Callback<T> {
        void onPostExecute(T t);

        void onTaskCancelled();
    }
}
