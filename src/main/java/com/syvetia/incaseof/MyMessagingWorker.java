/*
 * Provides a synchronous WorkManager worker that ends at once, reporting success with its own
 * input data as its output data.
 */
package com.syvetia.incaseof;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyMessagingWorker extends Worker {

    public MyMessagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public void onStopped() {}

    @Override
    public Result doWork() {
        return Result.success(getInputData());
    }

}
