package com.syvetia.incaseof;

import G0.g;
import G0.n_2;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Objects;

public class MyMessagingWorker extends Worker {

    public MyMessagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public void b() {}

    /**
     * The empty output map built here is not returned. The result is built from the input data
     * instead.
     */
    @Override
    public n_2 f() {
        g inputData = this.m.b;
        Objects.toString(inputData);
        HashMap mapData = new HashMap();
        g outputData = new g(mapData);
        g.b(outputData);
        outputData.toString();
        return new n_2(inputData);
    }

}
