/*
 * Handles taps on the app's navigation, settings and account buttons. onClick first maps the many
 * per-screen ids onto one id per action through targetId, then branches. Most branches start an
 * activity, share intent or dialog and return. The issue-management branch reads stored
 * credentials and passes them as form data to a sign-in page. Three settings branches only pick a
 * URL and page name and fall through to a shared tail, which reads the account, builds a
 * URL-encoded JSON body and opens WebViewActivity. Each branch that needs account data opens its
 * own ContentStore and closes it before leaving.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import app.banner.ContentStore;

import crisis.guide.PublicationSync;

import lock.LifecycleTracker;

import com.obsator.incaseof.AccountActivity;
import com.obsator.incaseof.AlertsActivity;
import com.obsator.incaseof.CreateAccountActivity;
import com.obsator.incaseof.DatabaseDebugActivity;
import com.obsator.incaseof.FAQActivity;
import com.obsator.incaseof.IssueManagementActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.MoreAccountActivity;
import com.obsator.incaseof.MoreActivity;
import com.obsator.incaseof.R;
import com.obsator.incaseof.ShortcutsActivity;
import com.obsator.incaseof.WebViewActivity;
import com.cytenor.pinlock.PasscodeManagePasswordActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuButtonListener implements View.OnClickListener {
   
   /**
    * Every intent and dialog is built from this context. The dialog branches need a context that
    * can show a window, such as an Activity.
    */
   public final Context context;
   
   public MenuButtonListener(Context context) {
      this.context = context;
   }
   
   @Override
   public void onClick(View view) {
      Intent intent, emailIntent;
      String urlLoad = "", titleLoad, pageName = "WebViewActivity";
      int id = view.getId();
      // Without this mapping, for example, R.id.plan_button would match no branch. With it, it
      // becomes R.id.btnIssueManagement.
      id = MenuButtonListener.targetId(id);
      final Context context = this.context;

      if(id == R.id.btnShortCuts) {
         intent = new Intent(context, ShortcutsActivity.class);
         // setFlags replaces any existing flags. SINGLE_TOP reuses the screen if it is already on
         // top instead of stacking a copy.
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         context.startActivity(intent);
         
         return;
         
      } else if(id == R.id.btnHome) {
         intent = new Intent(context, MainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         context.startActivity(intent);
         
         return;
         
      } else if(id == R.id.btnAlerts) {
         intent = new Intent(context, AlertsActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         context.startActivity(intent);
         
         return;
         
      } else if(id == R.id.btnMore) {
         intent = new Intent(context, MoreActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         context.startActivity(intent);
         
         return;
      
      } else if(id == R.id.btnIssueManagement) {
         intent = new Intent(context, IssueManagementActivity.class);

         String email = "", pw = "", appDevGUID = "";
         ContentStore db = new ContentStore( context, 17 );
         db.openDatabase();

         Cursor cur = db.queryAccountSettings();
         // Values are read only when an account settings row exists. Otherwise all three stay "",
         // and the user counts as not signed in.
         if( cur.getCount() > 0 && cur.moveToFirst() ){
            email = db.getAccountEmail();
            pw = db.getAccountPassword();
            appDevGUID = db.getAppDevGuid();
         }

         cur.close();
         db.close();

         // Determine if the user is authenticated in Account Settings.
         boolean userIsAuthenticated = email.length() > 0 || appDevGUID.length() > 0;

         // With no email and no app device GUID, only an explanatory dialog is shown and the web
         // page is not opened.
         if( !userIsAuthenticated ){
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context, 0);
            String alertTitle = context.getString(R.string.alertTitleAccountNeeded);
            alertDialogBuilder.setTitle(alertTitle);
            alertDialogBuilder.setMessage(context.getString(R.string.alertTextAccountNeeded));
            alertDialogBuilder.setPositiveButton("OK", new DialogButtonListener(6) );
            alertDialogBuilder.show();
         } else {
            urlLoad = "https://issues.vendor.example" + "/CookieAuth/SignIn" ;
            intent.putExtra("urlLoad", urlLoad );
            titleLoad = context.getString(R.string.issueManagement);
            intent.putExtra("titleLoad", titleLoad);

             String strParams = "expire=f";
             String em = email;
             try{
                 em = java.net.URLEncoder.encode(email, "UTF-8");
             }catch (UnsupportedEncodingException e){
                 e.printStackTrace();

             }
             strParams += "&em=" + String.valueOf(em);

             // When only the GUID is set and the email is empty, both pw and adg are sent empty.
             if( email.length() > 0 ){
               if( pw != null && pw.length() > 0 ){
                  try{
                     pw = java.net.URLEncoder.encode(pw, "UTF-8");
                  }catch (UnsupportedEncodingException e){
                     e.printStackTrace();
                  }
               }

               strParams += "&pw=" + String.valueOf(pw);

               String adg = appDevGUID;
               try{
                  adg = java.net.URLEncoder.encode(adg, "UTF-8");
               }catch (UnsupportedEncodingException e){
                   e.printStackTrace();
               }
               strParams += "&adg=" + String.valueOf(adg);
            } else {
               strParams += "&pw=&adg=";
            }

            strParams += "&IsMobileApp=T";
            // The form body travels as the "postData" extra, alongside the sign-in URL and the
            // title.
            intent.putExtra("postData", strParams );
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
         }

         return;     
         
      } else if(id == R.id.changePasswordButton) {
         // These three settings branches set only urlLoad and pageName and fall through to the
         // shared tail after the if chain.
         urlLoad = "https://vendor.example/AppAccount/appSettings/UserSettings.aspx";
         pageName = "User Settings";

      } else if(id == R.id.removeAccountButton) {
         urlLoad = "https://vendor.example/AppAccount/appSettings/EmailAddresses.aspx";
         pageName = "Manage Accounts";

      } else if(id == R.id.btnUserPrefs) {
         urlLoad = "https://vendor.example/AppAccount/appSettings/PrefsPlaybooks.aspx";
         pageName = "User Preferences";

      } else if(id == R.id.btnPasscodesTxt ) {
         // Both branches open the same screen. Only the "type" extra differs: 2 when a passcode is
         // set, 0 otherwise.
         if( ((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeSet() ){
            intent = new Intent(context, PasscodeManagePasswordActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("data", "none");
            context.startActivity(intent);

         } else {
            intent = new Intent(context, PasscodeManagePasswordActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("data", "none");
            context.startActivity(intent);
         }

         return;

      } else if(id == R.id.btnFAQ) {
         intent = new Intent(context, FAQActivity.class);
         context.startActivity(intent);

         return;
         
      } else if(id == R.id.btnForgotPassword) {
         urlLoad = "https://vendor.example/AppAccount/appSettings/forgotpw.aspx";

         intent = new Intent(context, WebViewActivity.class);
         intent.putExtra("urlLoad", urlLoad);
         // "none" is passed as postData here and for the legal pages, instead of a form body.
         intent.putExtra("postData",  "none");
         context.startActivity(intent);
         
         return;
      } else if(id == R.id.btnLogon){
         
         intent = new Intent(context,  MoreAccountActivity.class);
         // Passes the static MoreActivity.hasAlerts flag on as "areThereAlerts".
         intent.putExtra("areThereAlerts", MoreActivity.hasAlerts);
         context.startActivity(intent);

         return;
         
      } else if(id == R.id.signoutButton) {
         MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context, 0);
         String dialogTitle = context.getString(R.string.logoffTitle);
         dialog.setTitle(dialogTitle);
         dialog.setMessage(context.getString(R.string.logoffMessage) + " " + context.getString(R.string.appName));
         // Sign-out and account deletion use the same LogoffClickListener class, given this
         // listener, with action 0 here and 1 for deletion.
         dialog.setPositiveButton("Yes", new LogoffClickListener(this, 0));
         dialog.setNegativeButton("No", new DialogButtonListener(7) );
         dialog.show();

         return;
         
      } else if(id == R.id.btnCreateAccount) {
         intent = new Intent(context, CreateAccountActivity.class);
         context.startActivity(intent);
         return;
         
      } else if(id == R.id.btnAccount) {
         intent = new Intent(context, AccountActivity.class);
         context.startActivity(intent);
         
         return;
         
      } else if(id == R.id.bugReport) {
         intent = new Intent(context, DatabaseDebugActivity.class);
         context.startActivity(intent);

         return;

      } else if(id == R.id.deleteAccountButton) {
         MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context, 0);
         String dialogTitle = context.getString(R.string.deleteAccountTitle);
         dialog.setTitle(dialogTitle);
         dialog.setMessage(context.getString(R.string.deleteAccountMessage) + " " + context.getString(R.string.appName));
         dialog.setPositiveButton("Yes", new LogoffClickListener(this, 1));
         dialog.setNegativeButton("No", new DialogButtonListener(8) );
         dialog.show();

         return;

      } else if(id == R.id.btnTermsEtc || id == R.id.btnLegalTxt) {
         // One branch serves both legal buttons. The label chosen here picks both the URL and the
         // title suffix.
         String doingWhat = id == R.id.btnTermsEtc ? "Terms of Use" : "Privacy Policy";
         intent = new Intent(context, WebViewActivity.class);
         
         String url = "https://vendor.example/terms";
         if( doingWhat.equalsIgnoreCase("Privacy Policy") ){
            url = "https://vendor.example/privacy";
         }
         
         intent.putExtra("urlLoad", url );
         intent.putExtra("titleLoad", context.getString(R.string.legalTitle) + " - " + doingWhat );
         intent.putExtra("postData", "none");
         context.startActivity(intent);

         return;

      } else if(id == R.id.btnAbout) {
          final String appName = context.getString(R.string.appName);

          String subText = "More information about " + appName;
          String[] recipients = {context.getString(R.string.sharingConfirmPubsText)};
          String emailBody = "I would like more information about the " + appName + " service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User";

          emailIntent = new Intent(Intent.ACTION_SEND);

          emailIntent.setType("message/rfc822");
          // This flag is set on the inner send intent, not on the chooser that is actually
          // started.
          emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
          emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, subText);
          emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
          // The chooser lets the user pick a mail app. The recipient comes from a string resource.
          context.startActivity(Intent.createChooser(emailIntent, subText));

         return;
      } else if(id == R.id.shareApp) {
         final String appName = context.getString(R.string.appName);
         intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         // The shared text is the app name followed by a store listing link built from the package
         // name.
         intent.putExtra(Intent.EXTRA_TEXT, appName + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
         context.startActivity(Intent.createChooser(intent, appName));

         return;
      } else if(id == R.id.rateApp) {
         intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
         context.startActivity(intent);

         return;
      } else {
         // Ids that match no branch, even after targetId, do nothing.
         return;
      }
      
      // The shared tail is reached only from the three settings branches, each of which has set
      // urlLoad and pageName.
      String email = "";
      String pw = "";
      String appDevGuid = "";
      ContentStore db = new ContentStore( context, 17 );
      db.openDatabase();

      Cursor cur = db.queryAccountSettings();
      if( cur.getCount() > 0 && cur.moveToFirst() ){
         email = db.getAccountEmail();
         pw = db.getAccountPassword();
         appDevGuid = db.getAppDevGuid();
      }
      cur.close();
      db.close();

      String custom = context.getString(R.string.getCustomIdentifier);
      
      // The custom identifier is appended only when the resource is longer than one character.
      if( custom.length() > 1 ){
         urlLoad += "?custom=" + custom;
      }
      
      JSONObject jo = new JSONObject();
      try {
         // The email is URL-encoded here, before it goes into the JSON. If encoding fails it is
         // cleared, which also drops the password and GUID below.
         email = java.net.URLEncoder.encode(email, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         email = "";
      }

      // Credentials are sent only with a non-empty email. Otherwise the password and GUID are
      // blanked.
      if( email != null && email.length() > 0 ){

         String guid = appDevGuid;
         appDevGuid = "";
         try {
            appDevGuid = java.net.URLEncoder.encode(guid, "UTF-8");
            pw = pw == null ? "" : java.net.URLEncoder.encode(pw, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            pw = "";
         }

      } else {
         // Not logged on, so no credentials are sent
         appDevGuid = "";
         pw = "";
      }
      
      try {
         jo.put("appDevGUID", appDevGuid);
         jo.put("password", pw);
         jo.put("email_address", email);
      } catch (JSONException e) {
         e.printStackTrace();
      }


      JSONArray jsonArray;
      jsonArray = new JSONArray();

      jsonArray.put(jo);
      String pubsAndOrgs = jsonArray.toString();
      // The one-element array "[{...}]" loses its brackets, leaving the bare object "{...}". The
      // object is then URL-encoded again as a whole, so an email already encoded to "a%40b.c" is
      // sent as "a%2540b.c".
      pubsAndOrgs = pubsAndOrgs.substring(1, pubsAndOrgs.length() - 1);

      // If encoding fails, postJson stays "" and the page still opens, with "AppReqJSON=" as an
      // empty value.
      String postJson = "";
      try {
         postJson = java.net.URLEncoder.encode(pubsAndOrgs, "UTF-8");
      }catch(Exception ex){
         ex.printStackTrace();
         // Dont need to do anything else here.
      }

      intent = new Intent(context, WebViewActivity.class);
      intent.putExtra("urlLoad", urlLoad);
      intent.putExtra("postData", "AppReqJSON=" + postJson);
      // goingTo and cameFrom are both set to the branch's page name.
      intent.putExtra("goingTo", pageName);
      intent.putExtra("cameFrom", pageName);
      context.startActivity(intent);
   }

   // The bottom bar and the More / account buttons of each screen, mapped to the branch that serves them.
   public static int targetId(int id) {
      // Each row lists the view ids that act as one button. The first id in a row is the one
      // onClick branches on; the rows cover the five bottom-bar positions and several account
      // buttons.
      int[][] targets = {
         {R.id.btnHome, R.id.home_button, R.id.firstButton, R.id.action_first, R.id.topicsBtn, R.id.newAlert, R.id.firstRadio, R.id.btn1, R.id.shareButton},
         {R.id.btnIssueManagement, R.id.plan_button, R.id.secondButton, R.id.action_second, R.id.helpBtn, R.id.warRoom, R.id.secondRadio, R.id.btn2, R.id.colorButton},
         {R.id.btnShortCuts, R.id.library_button, R.id.thirdButton, R.id.action_third, R.id.callBtn, R.id.navigation, R.id.thirdRadio, R.id.btn3, R.id.cameraButton},
         {R.id.btnAlerts, R.id.alerts_button, R.id.alertButton, R.id.action_alerts, R.id.alertBtn, R.id.reports, R.id.fourthRadio, R.id.btn4, R.id.reportButton},
         {R.id.btnMore, R.id.more_button, R.id.fifthButton, R.id.action_fourth, R.id.emergencyBtn, R.id.activateButton, R.id.fifthRadio, R.id.btn5, R.id.galleryButton},
         {R.id.btnLogon, R.id.account},
         {R.id.btnAbout, R.id.requestPub},
         {R.id.btnAccount, R.id.loginButton},
         {R.id.btnCreateAccount, R.id.createAccountButton},
         {R.id.btnForgotPassword, R.id.recoverAccountButton},
         {R.id.removeAccountButton, R.id.logoutAllButton}};
      for (int[] target : targets) {
         for (int viewId : target) {
            if (viewId == id) {
               // The first row that contains the id wins.
               return target[0];
            }
         }
      }
      // Ids found in no row are returned unchanged, so buttons such as btnFAQ keep their own
      // branch.
      return id;
   }
   
}
