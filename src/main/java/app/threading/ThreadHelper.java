/*
 * Static helpers: runInBackground starts a fresh Thread on every call, and runOnMainThread posts
 * to one shared Handler on the main Looper, so posted tasks run there in the order they were
 * posted.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper<JobResult> {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(final BackgroundTask task){
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }).start();
    }

    /**
     * Posting always queues the task, even when called from the main thread.
     */
    public static void runOnMainThread(final MainThreadTask task){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public  interface  BackgroundTask{
        void run();
    }

    public  interface  MainThreadTask{
        void run();
    }
}
