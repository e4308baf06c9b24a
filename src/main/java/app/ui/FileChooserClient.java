/*
 * Answers a WebView's file-chooser request by opening a system chooser that offers picking an
 * image and, when possible, taking a photo with the camera. The mode given at construction picks
 * the activity type the stored Activity is cast to: 0 for the incident report, 1 for issue
 * management, 2 for the live form, and any other value for the generic web view. In every branch
 * the new callback replaces the activity's stored one, a photo file is prepared, and the chooser
 * is started with request code 1. The callback and photo file stay on the activity for its result
 * handling.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.obsator.incaseof.IncidentReportActivity;
import com.obsator.incaseof.IssueManagementActivity;
import com.obsator.incaseof.LiveFormActivity;
import com.obsator.incaseof.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class FileChooserClient
extends WebChromeClient {

    /**
     * Selects the branch in onShowFileChooser and must match the real class of activity, or the
     * cast there throws ClassCastException.
     */
    public final int mode;
    public final Activity activity;

    public FileChooserClient(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Always returns true, which tells the WebView that this client took the request and will
     * answer valueCallback itself.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        switch (mode) {
        case 0: {
            IncidentReportActivity incidentReportActivity = (IncidentReportActivity)this.activity;
            // WebView expects each callback to be answered once; answering the old one with null
            // cancels that request before the new callback replaces it.
            ValueCallback previousCallback = incidentReportActivity.filePathCallback;
            if (previousCallback != null) {
                previousCallback.onReceiveValue(null);
            }
            incidentReportActivity.filePathCallback = valueCallback;
            // Starts empty so the chooser offers only picking when no app can handle image
            // capture.
            Intent[] initialIntents = new Intent[0];
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // resolveActivity returns null when no installed activity handles the capture action,
            // for example on a device without a camera app, which leaves initialIntents empty.
            if (intent.resolveActivity(incidentReportActivity.getPackageManager()) != null) {
                initialIntents = new Intent[]{intent};
            }
            try {
                // The photo file is created before the chooser opens so that its URI can be handed
                // to the camera app.
                incidentReportActivity.photoFile = incidentReportActivity.createImageFile();
            }
            catch (IOException e) {
                e.printStackTrace();
                // No file to take a photo into: the camera is not offered, only a picked image.
                incidentReportActivity.photoFile = null;
                initialIntents = new Intent[0];
            }
            if (incidentReportActivity.photoFile != null) {
                // The "output" extra (MediaStore.EXTRA_OUTPUT) makes the camera write the
                // full-size image to this file; FileProvider turns the file into a content URI
                // under the authority packageName + ".fileProvider", and it throws
                // IllegalArgumentException if no provider with that authority is declared.
                intent.putExtra("output", FileProvider.getUriForFile(incidentReportActivity, incidentReportActivity.getPackageName() + ".fileProvider", incidentReportActivity.photoFile));
            }
            // GET_CONTENT with the OPENABLE category limits picking to images that can be opened
            // as a stream.
            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
            pickIntent.addCategory("android.intent.category.OPENABLE");
            pickIntent.setType("image/*");
            // ACTION_CHOOSER lists the picker as the main target and the camera intent, when
            // present, as an extra initial choice.
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", pickIntent);
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
            // Request code 1 is the same in every branch.
            incidentReportActivity.startActivityForResult(chooserIntent, 1);
            return true;
        }
        case 1: {
            // Same flow as mode 0, but against IssueManagementActivity's mFilePathCallback and
            // imageFile fields.
            IssueManagementActivity issueManagementActivity = (IssueManagementActivity)this.activity;
            ValueCallback previousCallback = issueManagementActivity.mFilePathCallback;
            if (previousCallback != null) {
                previousCallback.onReceiveValue(null);
            }
            issueManagementActivity.mFilePathCallback = valueCallback;
            Intent[] initialIntents = new Intent[0];
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(issueManagementActivity.getPackageManager()) != null) {
                initialIntents = new Intent[]{intent};
            }
            try {
                issueManagementActivity.imageFile = issueManagementActivity.createImageFile();
            }
            catch (IOException e) {
                e.printStackTrace();
                // No file to take a photo into: the camera is not offered, only a picked image.
                issueManagementActivity.imageFile = null;
                initialIntents = new Intent[0];
            }
            if (issueManagementActivity.imageFile != null) {
                intent.putExtra("output", FileProvider.getUriForFile(issueManagementActivity, issueManagementActivity.getPackageName() + ".fileProvider", issueManagementActivity.imageFile));
            }
            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
            pickIntent.addCategory("android.intent.category.OPENABLE");
            pickIntent.setType("image/*");
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", pickIntent);
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
            issueManagementActivity.startActivityForResult(chooserIntent, 1);
            return true;
        }
        case 2: {
            // Same flow again, except that the photo file is created here instead of by an
            // activity method.
            LiveFormActivity liveFormActivity = (LiveFormActivity)this.activity;
            ValueCallback previousCallback = liveFormActivity.mFilePathCallback;
            if (previousCallback != null) {
                previousCallback.onReceiveValue(null);
            }
            liveFormActivity.mFilePathCallback = valueCallback;
            Intent[] initialIntents = new Intent[0];
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(liveFormActivity.getPackageManager()) != null) {
                initialIntents = new Intent[]{intent};
            }
            try {
                // createTempFile makes a uniquely named .jpg in the app's external Pictures
                // directory, adding random characters after a prefix built from "ICC-IMG_", the
                // current time as yyyyMMdd_HHmmss, and "_"; if getExternalFilesDir returns null,
                // the system temp directory is used.
                liveFormActivity.imageFile = File.createTempFile(DbUtils.joinThree("ICC-IMG_",
                        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())), "_"), ".jpg",
                        liveFormActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }
            catch (IOException e) {
                e.printStackTrace();
                // No file to take a photo into: the camera is not offered, only a picked image.
                liveFormActivity.imageFile = null;
                initialIntents = new Intent[0];
            }
            if (liveFormActivity.imageFile != null) {
                intent.putExtra("output", FileProvider.getUriForFile(liveFormActivity, liveFormActivity.getPackageName() + ".fileProvider", liveFormActivity.imageFile));
            }
            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
            pickIntent.addCategory("android.intent.category.OPENABLE");
            pickIntent.setType("image/*");
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", pickIntent);
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
            liveFormActivity.startActivityForResult(chooserIntent, 1);
            return true;
        }
        default: {
            // Any mode other than 0 to 2 lands here and requires a WebViewActivity, whose fields
            // are filePathCallback and cameraImageFile.
            WebViewActivity webViewActivity = (WebViewActivity)this.activity;
            ValueCallback previousCallback = webViewActivity.filePathCallback;
            if (previousCallback != null) {
                previousCallback.onReceiveValue(null);
            }
            webViewActivity.filePathCallback = valueCallback;
            Intent[] initialIntents = new Intent[0];
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(webViewActivity.getPackageManager()) != null) {
                initialIntents = new Intent[]{intent};
            }
            try {
                webViewActivity.cameraImageFile = webViewActivity.createImageFile();
            }
            catch (IOException e) {
                e.printStackTrace();
                // No file to take a photo into: the camera is not offered, only a picked image.
                webViewActivity.cameraImageFile = null;
                initialIntents = new Intent[0];
            }
            if (webViewActivity.cameraImageFile != null) {
                intent.putExtra("output", FileProvider.getUriForFile(webViewActivity, webViewActivity.getPackageName() + ".fileProvider", webViewActivity.cameraImageFile));
            }
            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
            pickIntent.addCategory("android.intent.category.OPENABLE");
            pickIntent.setType("image/*");
            Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
            chooserIntent.putExtra("android.intent.extra.INTENT", pickIntent);
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
            webViewActivity.startActivityForResult(chooserIntent, 1);
            return true;
        }
        }
    }
}
