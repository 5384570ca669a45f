package com.dorvolio.base;

import android.app.Application;
import android.content.Context;

/**
 * The application: starts the app's services; its context is App's, for code that has no other.
 */
public class PrprApplication extends Application {

    public static Context getContext() {
        return App.getInstance().getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.getInstance().init(this);
    }
}
