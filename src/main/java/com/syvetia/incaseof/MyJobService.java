/*
 * Provides a WorkManager worker with empty hooks: startWork performs no work and onStopped takes
 * no action.
 */
package com.syvetia.incaseof;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

public class MyJobService extends ListenableWorker {

    public MyJobService(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        // The result is always null.
        return null;
    }

    @Override
    public void onStopped() {
    }

}
