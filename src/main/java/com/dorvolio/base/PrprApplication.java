package com.dorvolio.base;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for code that has no other, and starts the app's services.
 */
public class PrprApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        App.getInstance().init(this);
    }
}
