/*
 * Handles a dialog button press by dismissing the dialog and reloading the page in the owner's
 * IncidentReportActivity web view through a JavaScript URL; every variant value takes this same
 * path.
 */
package app.ui;

import android.content.DialogInterface;

import com.obsator.incaseof.IncidentReportActivity;

public final class ReloadDialogClickListener implements DialogInterface.OnClickListener {
   
   public final int variant;
   public final ActivityUrlClient owner;


   public ReloadDialogClickListener(ActivityUrlClient owner, int variant) {
      this.variant = variant;
      this.owner = owner;
   }

   /**
    * The cast assumes owner.activity is an IncidentReportActivity; the which argument is ignored.
    */
   @Override
   public final void onClick( DialogInterface dialog, int which ) {
      switch (variant) {

         case 0:
            dialog.dismiss();
            ((IncidentReportActivity)owner.activity).webView.loadUrl("javascript:window.location.reload( true )");
            break;

         default:
            dialog.dismiss();
            ((IncidentReportActivity)owner.activity).webView.loadUrl("javascript:window.location.reload( true )");
            break;
      }
   }

}
