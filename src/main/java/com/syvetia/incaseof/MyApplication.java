package com.syvetia.incaseof;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate()
    {
        // Base setup must run first; the returned context is not kept or used.
        super.onCreate();
        getApplicationContext();
    }
}
