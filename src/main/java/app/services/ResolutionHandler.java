package app.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import app.os.BaseHandler;

public final class ResolutionHandler
extends BaseHandler {

    public final PlayServicesChecker availability;
    public final Context context;

    public ResolutionHandler(PlayServicesChecker availability, Context context) {
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 2);
        this.availability = availability;
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        Context context;
        PlayServicesChecker availability;
        int code;
        Intent resolution;
        PendingIntent pendingIntent;
        int what = message.what;
        if (what != 1) {
            return;
        }
        int version = PlayServicesConstants.REQUIRED_VERSION;
        availability = this.availability;
        context = this.context;
        code = availability.checkAvailability(context, version);
        int defaultCode = ErrorCodes.DEFAULT_CODE;
        // the error is shown only for these result codes
        boolean resolvable = code == 1 || code == 2 || code == 3 || code == 9;
        if (resolvable) {
            resolution = availability.getErrorResolution(code, context, "");
            pendingIntent = resolution == null ? null : PendingIntent.getActivity(context, 0, resolution, 201326592);
            availability.showError(context, code, pendingIntent);
        }
    }
}
