package app.audio;

import android.os.AsyncTask;

/**
 * Runs a TaskCallback as an AsyncTask: onStart on the UI thread, then onBackground on a worker
 * thread, then onFinish on the UI thread.
 */
public class BackgroundTask extends AsyncTask {
    private TaskCallback callback;

    public BackgroundTask(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    protected Void runTask(Void... params) {
        if (this.callback != null) {
            this.callback.onBackground();
        }
        // The result is always null; callers read any outcome through the callback.
        return null;
    }

    protected void notifyDone(Void result) {
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask();
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyDone((Void) result);
    }

    @Override
    protected void onPreExecute() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }
}
