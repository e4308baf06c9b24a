/*
 * Builds a form-encoded registration string that describes the push token, the device and the
 * installed app, and passes it with an endpoint to PushRegistrationTask. registerDevice is static
 * and reads only the static context field, so a PushServerUtility must be constructed before it is
 * called.
 */
package com.obsator.incaseof;

import app.banner.ContentStore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import app.ui.PushRegistrationTask;

public class PushServerUtility
{

    public PushServerUtility(Context appContext)
    {
        context = appContext;
    }

    /**
     * The optional varargs flag picks the plt value: with no argument or false it sends "android",
     * and with true it sends "kindle".
     */
    public static void registerDevice(String deviceToken, Boolean... adm)
    {
        boolean useAdm = false;
        if(adm.length > 0 && adm[0].booleanValue()) {
            useAdm=true;
        }

        ContentStore contentStore = new ContentStore(context, 17);
        contentStore.openDatabase();
        StringBuilder sb;
        String appVersion;
        sb = new StringBuilder("");
        appVersion = "";
        PackageInfo packageInfo;
        try {
            // Only this lookup can throw the caught exception; if it does, nothing is appended and
            // no task is started.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            if (useAdm) {
                sb.append("plt=");
                sb.append("kindle");
            } else {
                sb.append("plt=");
                sb.append("android");
            }
            sb.append("&prd=");
            sb.append("Y");
            sb.append("&devtoken=");
            sb.append(deviceToken);
            sb.append("&deviceid=");
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sb.append(deviceId);
            // misc packs six build fields, comma-separated, in a fixed order: manufacturer,
            // device, model, release, SDK level and product.
            sb.append("&misc=");
            String manufacturer;
            // notifyType is sent as the constant 7 on every call.
            int notifyType = 7;
            manufacturer = Build.MANUFACTURER;
            sb.append(manufacturer);
            sb.append(",");
            sb.append(Build.DEVICE);
            sb.append(",");
            sb.append(Build.MODEL);
            sb.append(",");
            sb.append(Build.VERSION.RELEASE);
            sb.append(",");
            sb.append(Build.VERSION.SDK_INT);
            sb.append(",");
            sb.append(Build.PRODUCT);
            sb.append("&bundleid=");
            String packageName = context.getPackageName();
            sb.append(packageName);
            sb.append("&appversion=");
            sb.append(appVersion);
            sb.append("&notifyType=");
            sb.append(notifyType);
            // Publication pairs are appended only when the manufacturer string contains the fixed
            // vendor name. Each cursor row adds one "&PubGUID=" and "&Version=" pair, so two rows
            // repeat both keys twice, in row order.
            if (manufacturer.contains("Amazon")) {
                Cursor publicationCursor = contentStore.queryPublications();
                if (publicationCursor != null && publicationCursor.getCount() > 0 && publicationCursor.moveToFirst()) {
                    do {
                        sb.append("&PubGUID=");
                        String pubGuid =  ContentStore.readString(publicationCursor, "PUBGUID");
                        sb.append(pubGuid);
                        sb.append("&Version=");
                        String pubVersion = ContentStore.readString(publicationCursor, "VERSION");
                        sb.append(pubVersion);
                    }
                    while (publicationCursor.moveToNext());
                }
                publicationCursor.close();
            }
            contentStore.close();

            // The argument array holds the endpoint first and the built query string second.
            new PushRegistrationTask().execute(new String[]{"https://push.example/AppBackend/iOSregPush/", sb.toString()});
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static and shared by all instances, so the context from the most recently constructed
     * instance is the one used.
     */
    public static Context context ;
}
