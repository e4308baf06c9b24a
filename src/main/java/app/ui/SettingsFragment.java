package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.banner.ContentStore;

import crisis.guide.PublicationSync;

import lock.PasscodeState;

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

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsFragment extends f.i_2 implements View.OnClickListener {
   
   public final Context context;
   
   public SettingsFragment(Context context) {
      this.context = context;
   }
   
   @Override
   public void onClick(View view) {
      Intent intent, emailIntent;
      String urlLoad = "", titleLoad, pageName = "WebViewActivity";
      int id = view.getId();
      final Context context = this.context;

      if(id == R.id.btnShortCuts) {
         intent = new Intent(context, ShortcutsActivity.class);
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
         if( cur.getCount() > 0 && cur.moveToFirst() ){
            email = db.getAccountEmail();
            pw = db.getAccountPassword();
            appDevGUID = db.getAppDevGuid();
         }

         cur.close();
         db.close2();

         // Determine if the user is authenticated in Account Settings.
         boolean userIsAuthentiated = email.length() > 0 || appDevGUID.length() > 0;

         if( !userIsAuthentiated ){
            U1.b_2 alertDialogBuilder = new U1.b_2(context, 0);
            String alertTitle = context.getString(R.string.alertTitleAccountNeeded);
            f.b_2 alertParams = (f.b_2) alertDialogBuilder.m;
            alertParams.e = alertTitle;
            alertParams.g = context.getString(R.string.alertTextAccountNeeded);
            alertDialogBuilder.g("OK", new DialogListener(6) );
            alertDialogBuilder.b();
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
            intent.putExtra("postData", strParams );
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
         }

         return;     
         
      } else if(id == 2131362463 || id == 2131951742) {
         urlLoad = "https://vendor.example/AppAccount/appSettings/UserSettings.aspx";
         pageName = "User Settings";

      } else if(id == 2131362455) {
         urlLoad = "https://vendor.example/AppAccount/appSettings/EmailAddresses.aspx";
         pageName = "Manage Accounts";

      } else if(id == R.id.btnUserPrefs) {
         urlLoad = "https://vendor.example/AppAccount/appSettings/PrefsPlaybooks.aspx";
         pageName = "User Preferences";

      } else if(id == R.id.btnPasscodesTxt ) {
         if( ((PasscodeState) PublicationSync.getInstance().passcodeState).isPasscodeSet() ){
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
         intent.putExtra("postData",  "none");
         context.startActivity(intent);
         
         return;
      } else if(id == R.id.btnLogon){
         
         intent = new Intent(context,  MoreAccountActivity.class);
         intent.putExtra("areThereAlerts", MoreActivity.hasAlerts);
         context.startActivity(intent);

         return;
         
      } else if(id == 2131362454) {
         U1.b_2 dialog = new U1.b_2(context, 0);
         String dialogTitle = context.getString(2131951787);
         f.b_2 dialogParams = (f.b_2) dialog.m;
         dialogParams.e = dialogTitle;
         dialogParams.g = context.getString(2131951786) + " " + context.getString(R.string.appName);
         dialog.g("Yes", new SettingsConfirmListener(this, 0));
         dialog.d("No", new DialogListener(7) );
         dialog.b();

         return;
         
      } else if(id == R.id.btnCreateAccount) {
         intent = new Intent(context, CreateAccountActivity.class);
         context.startActivity(intent);
         return;
         
      } else if(id == R.id.btnAccount) {
         intent = new Intent(context, AccountActivity.class);
         context.startActivity(intent);
         
         return;
         
      } else if(id == 2131362071) {
         intent = new Intent(context, DatabaseDebugActivity.class);
         context.startActivity(intent);

         return;

      } else if(id == 2131362448) {
         U1.b_2 dialog = new U1.b_2(context, 0);
         String dialogTitle = context.getString(2131951732);
         f.b_2 dialogParams = (f.b_2) dialog.m;
         dialogParams.e = dialogTitle;
         dialogParams.g = context.getString(2131951731) + " " + context.getString(R.string.appName);
         dialog.g("Yes", new SettingsConfirmListener(this, 1));
         dialog.d("No", new DialogListener(8) );
         dialog.b();

         return;

      } else if(id == R.id.btnTermsEtc || id == R.id.btnLegalTxt) {
         String doingWhat = id == R.id.btnTermsEtc ? "Terms of Use" : "Privacy Policy";
         intent = new Intent(context, WebViewActivity.class);
         
         String url = "https://vendor.example/terms";
         if( doingWhat.equalsIgnoreCase("Privacy Policy") ){
            url = "https://vendor.example/privacy";
         }
         
         intent.putExtra("urlLoad", url );
         intent.putExtra("titleLoad", context.getString(2131951774) + " - " + doingWhat );
         intent.putExtra("postData", "none");
         context.startActivity(intent);

         return;

      } else if(id == R.id.btnAbout) {
          final String appName = context.getString(R.string.appName);

          String subText = "More information about " + appName;
          String[] TO = {context.getString(R.string.sharingConfirmPubsText)};
          String emailBody = "I would like more information about the " + appName + " service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User";

          emailIntent = new Intent(Intent.ACTION_SEND);

          emailIntent.setType("message/rfc822");
          emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
          emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, subText);
          emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
          context.startActivity(Intent.createChooser(emailIntent, subText));

         return;
      } else {
         return;
      }
      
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
      db.close2();

      String custom = context.getString(2131951670);
      
      if( custom.length() > 1 ){
         urlLoad += "?custom=" + custom;
      }
      
      JSONObject jo = new JSONObject();
      try {
         email = java.net.URLEncoder.encode(email, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         email = "";
      }

      if( email != null && email.length() > 0 ){

         String guid = appDevGuid;
         appDevGuid = "";
         try {
            appDevGuid = java.net.URLEncoder.encode(guid, "UTF-8");
            pw = java.net.URLEncoder.encode(pw, "UTF-8");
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
      pubsAndOrgs = pubsAndOrgs.substring(1, pubsAndOrgs.length() - 1);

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
      intent.putExtra("goingTo", pageName);
      intent.putExtra("cameFrom", pageName);
      context.startActivity(intent);
   }
   
}
