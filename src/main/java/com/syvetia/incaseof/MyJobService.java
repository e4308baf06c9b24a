package com.syvetia.incaseof;

import G0.g;
import G0.p_2;

import android.content.Context;

import androidx.work.WorkerParameters;

import p2.b_2;

public class MyJobService extends p_2 {

    public MyJobService(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public b_2 c() {
        // The input data is read but not used, and the result is always null.
        g inputData = this.m.b;
        return null;
    }

    @Override
    public void b() {
    }

}
