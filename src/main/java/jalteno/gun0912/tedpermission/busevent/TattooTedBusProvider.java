/*
 * Provides one process-wide Otto Bus, created lazily under a lock, whose post always delivers on
 * the main thread: a call already on the main looper posts directly, while one from another thread
 * is queued on a main-looper Handler and re-posted there.
 */
package jalteno.gun0912.tedpermission.busevent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.squareup.otto.Bus;

@Keep
public final class TattooTedBusProvider extends  Bus{

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private static TattooTedBusProvider instance;

    public static synchronized TattooTedBusProvider getInstance() {
        if (instance == null) {
            instance = new TattooTedBusProvider();
        }
        return instance;
    }


    // Events posted from other threads are re-posted on the main thread.
    @Override
    public void post(final Object event) {


        if(Looper.myLooper() == Looper.getMainLooper())
        {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs on the main looper, so this second post takes the direct
                    // branch.
                    TattooTedBusProvider.getInstance().post(event);

                }
            });
        }

    }
}
