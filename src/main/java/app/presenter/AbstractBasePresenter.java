/*
 * Base presenter that keeps one MainThreadPoster.RequestTask per integer task id and cancels those
 * tasks on detach. runTask replaces any unfinished task under the same id, records the new one in
 * tasks and starts it with this presenter as its listener. Subclasses override the empty
 * startAsyncTask and asyncTaskFinish hooks to do the work for each id. detach cancels only
 * unfinished tasks that were created with cancelable set to true.
 */
package app.presenter;

import android.os.AsyncTask;

import app.util.Logger;
import app.util.MainThreadPoster;
import app.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBasePresenter implements MainThreadPoster.RequestTask.Listener, BasePresenter {

    public final Logger.Tag logger = new Logger.Tag("AbstractBasePayPresenter");

    public Map<Integer, MainThreadPoster.RequestTask> tasks = new HashMap<>();

    @Override
    public void startAsyncTask(int taskId) {
    }

    @Override
    public void asyncTaskFinish(int taskId) {
    }

    @Override
    public void detach() {
        Logger.debug(logger, "detach :" + this);
        for (Map.Entry<Integer, MainThreadPoster.RequestTask> entry : tasks.entrySet()) {
            MainThreadPoster.RequestTask task = entry.getValue();
            // Finished tasks and tasks started with cancelable false keep running after detach.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && task.cancelable) {
                task.cancel(true);
            }
        }
    }

    public void runTask(int taskId , boolean cancelable) {

        // Rerunning an id cancels its unfinished predecessor whatever that task's cancelable flag
        // was.
        if (tasks.containsKey(taskId)) {
            MainThreadPoster.RequestTask requestTask = tasks.get(taskId);
            if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
                requestTask.cancel(true);
                tasks.remove(requestTask);
            }
        }

        MainThreadPoster.RequestTask requestTask = new MainThreadPoster.RequestTask(taskId, cancelable, this);
        tasks.put(taskId, requestTask);
        requestTask.start();
    }

}
