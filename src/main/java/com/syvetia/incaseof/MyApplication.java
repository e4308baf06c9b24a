package com.syvetia.incaseof;

import android.app.Application;

import app.core.AppBootstrap;

public class MyApplication extends Application {

    @Override
    public void onCreate()
    {
        // Base setup must run first; the application context is then kept for the app-wide helpers.
        super.onCreate();
        AppBootstrap.appContext = getApplicationContext();
    }
}
