/*
 * Runs a TaskCallback through AsyncTask. onStart runs before the background work, onBackground
 * runs on the worker thread, and onFinish runs after it completes. With a null callback, each step
 * does nothing.
 */
package app.audio;

import android.os.AsyncTask;

public class BackgroundTask extends AsyncTask<Void, Void, Void> {
    private TaskCallback callback;

    public BackgroundTask(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (this.callback != null) {
            this.callback.onBackground();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }
}
