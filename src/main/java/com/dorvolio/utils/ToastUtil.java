package com.dorvolio.utils;

import android.os.Looper;
import android.widget.Toast;

import com.dorvolio.base.App;

/**
 * Short toasts over the application context.
 */
public class ToastUtil {

    /**
     * Shows msg at once on the main thread; from any other thread it is posted there.
     */
    public static void showShort(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            App.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
