/*
 * Checks that a task given to ThreadHelper.runInBackground runs off the main looper's thread, and
 * that work it posts with runOnMainThread waits in the main looper's queue until the test idles
 * that looper. A latch tells the test when the post has been made. Shared arrays record each
 * task's thread and the result.
 */
package app.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadHelperTest {

    @Test
    public void backgroundTaskRunsAndItsResultReachesTheMainThread() throws Exception {
        final CountDownLatch posted = new CountDownLatch(1);
        // Index 0 is the background task's thread and index 1 the main-thread task's thread.
        // Arrays let the anonymous classes write values the test reads afterwards.
        final Thread[] threads = new Thread[2];
        final String[] result = new String[1];
        ThreadHelper.runInBackground(new ThreadHelper.BackgroundTask() {
            @Override
            public void run() {
                threads[0] = Thread.currentThread();
                // Final so the inner main-thread task can capture it.
                final String value = "done";
                ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
                    @Override
                    public void run() {
                        threads[1] = Thread.currentThread();
                        result[0] = value;
                    }
                });
                // Counted down only after the post, so once the await succeeds the main-thread
                // task is already queued.
                posted.countDown();
            }
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // Still null: the posted task has not run inline but sits in the main looper's queue.
        assertNull(result[0]);
        // Runs everything queued on the main looper, including the posted task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", result[0]);
        // The background task ran on a thread other than the main looper's, and the posted task
        // ran on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }
}
