/*
 * Posts Runnables to a Handler on the main looper. It also wraps AsyncTask, so a listener's
 * startAsyncTask runs on the thread pool and asyncTaskFinish then runs on the main thread with the
 * same id.
 */
package app.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread, and per-id background tasks for the presenters.
 */
public final class MainThreadPoster {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * One presenter task: startAsyncTask(id) runs in the background, then asyncTaskFinish(id) on the
     * main thread unless the task was cancelled.
     */
    public static class RequestTask extends AsyncTask<Void, Void, Void> {
        public final int taskId;
        public final boolean cancelable;
        public final Listener listener;

        public RequestTask(int taskId, boolean cancelable, Listener listener) {
            this.taskId = taskId;
            this.cancelable = cancelable;
            this.listener = listener;
        }

        public void start() {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one by one on AsyncTask's
            // default serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            listener.startAsyncTask(taskId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.asyncTaskFinish(taskId);
        }

        public interface Listener {
            void startAsyncTask(int taskId);

            void asyncTaskFinish(int taskId);
        }
    }
}
