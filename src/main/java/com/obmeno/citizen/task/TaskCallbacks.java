/*
 * Each subclass stores its inputs through setters and overrides doInBackground(String...) to call
 * the API and return a Boolean. This base turns that result into exactly one ResultListener call:
 * onResult(success, false) after normal completion, or onResult(false, true) after cancellation.
 * The dialog, when shown, is dismissed on both paths.
 */
package com.obmeno.citizen.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the app's background tasks. Shows a progress dialog with the given message when asked,
 * runs the work off the main thread and reports success or cancellation to the ResultListener on
 * the main thread.
 */
public abstract class TaskCallbacks extends AsyncTask {

    /**
     * Called on the main thread once per run. When cancelled is true, success is always false.
     */
    public interface ResultListener {
        void onResult(boolean success, boolean cancelled);
    }

    protected Context context;
    protected ResultListener listener;
    private final String message;
    private final boolean showDialog;
    /**
     * Defaults to true. It must be set before execute, because onPreExecute reads it only once,
     * when it builds the dialog.
     */
    private boolean cancelable = true;
    private ProgressDialog progressDialog;

    public TaskCallbacks(Context context, String message, ResultListener listener, boolean showDialog) {
        this.context = context;
        this.message = message;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Does the same as setResultListener. A null listener makes the run finish silently.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    // The arguments always travel as a String[], so subclasses may cast their params to it.
    public final AsyncTask execute(String... args) {
        return super.execute((Object[]) args);
    }

    public final AsyncTask executeOnExecutor(Executor executor, String... args) {
        return super.executeOnExecutor(executor, (Object[]) args);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because execute passes its String[] varargs array itself. An Object[]
        // built any other way would throw ClassCastException on the worker thread.
        return doInBackground((String[]) params);
    }

    /**
     * Fallback for subclasses that don't override it: it reports failure.
     */
    protected Boolean doInBackground(String... args) {
        return false;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog && context != null) {
            // Cancelling the dialog, which is possible only when cancelable is true, calls
            // cancel(true). That interrupts the worker and ends the run through onCancelled
            // instead of onPostExecute. No dialog is shown when context is null.
            progressDialog = ProgressDialog.show(context, null, message, true, cancelable, dialog -> cancel(true));
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        if (listener != null) {
            // Boolean.TRUE.equals treats a null or non-Boolean result as failure.
            listener.onResult(Boolean.TRUE.equals(result), false);
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        if (listener != null) {
            listener.onResult(false, true);
        }
    }

    private void dismissDialog() {
        // progressDialog stays null when no dialog was shown, so this guard covers runs without
        // one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
