/*
 * Lock screen that accepts the app's four-digit PIN before letting the user continue. A correct
 * entry finishes with RESULT_OK. A wrong entry shows an error and clears the fields for another
 * try. Back sends the user to the device home screen instead of to the locked content.
 */
package com.cytenor.pinlock;

import android.content.Intent;

import com.obsator.incaseof.R;

import crisis.guide.PublicationSync;

import passcode.PasscodeBaseActivity;
import lock.LifecycleTracker;

public class PasscodeUnlockActivity extends PasscodeBaseActivity {

	/**
	 * Left empty, so the forgot-PIN action does nothing on this screen.
	 */
	@Override
	public final void onForgotPasscode() {
		
	}

	@Override
	public final void onPasscodeEntered() {
		String mPasscode = passcodeField1.getText().toString() +passcodeField2.getText().toString() +passcodeField3.getText().toString() + passcodeField4.getText();
	   	// The PIN is checked against the value held by the LifecycleTracker from the
	   	// PublicationSync target.
	   	if(((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeCorrect(mPasscode)) {
	    	setResult(RESULT_OK);
	    	finish();
        } else {
        	// The error text and field reset are posted to the UI thread because they change
        	// views.
        	runOnUiThread(new Runnable() {
     			public void run() {
     				topMessage.setText(R.string.pc_msg_incorrect);
     				passcodeField1.setText("");
     			   	passcodeField2.setText("");
     			   	passcodeField3.setText("");
     			   	passcodeField4.setText("");
     			   	passcodeField1.requestFocus();
     			}});
        }
	}
	
    @Override
    public final void onBackPressed() {
        // return to the home screen
    	((LifecycleTracker) PublicationSync.getInstance().target).getClass();
        // An ACTION_MAIN plus CATEGORY_HOME Intent opens the launcher, and finish() then removes
        // this lock screen from the stack.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        finish();
        
    }


}
