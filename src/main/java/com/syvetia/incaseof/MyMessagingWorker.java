package com.syvetia.incaseof;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Objects;

public class MyMessagingWorker extends Worker {

    public MyMessagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public void onStopped() {}

    /**
     * The empty output map built here is not returned. The result is built from the input data
     * instead.
     */
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        Objects.toString(inputData);
        HashMap mapData = new HashMap();
        Data outputData = new Data(mapData);
        Data.toByteArrayInternal(outputData);
        outputData.toString();
        return Result.success(inputData);
    }

}
