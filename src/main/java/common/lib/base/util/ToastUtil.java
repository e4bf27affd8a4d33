/*
 * Shows short toasts from any thread by moving the work to the main thread.
 */
package common.lib.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import lib.base.core.AppContext;

public class ToastUtil {
    /** Shows a short toast on the main thread. */
    public static void show(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The app context is used, so no activity is held by the toast.
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts must be made on the main thread: run now when already there, otherwise post to a
        // new main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
