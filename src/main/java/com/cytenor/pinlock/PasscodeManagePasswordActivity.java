/*
 * Manages a four-digit PIN: it sets a new PIN, removes the stored PIN, changes the PIN, or only
 * checks it, depending on the integer "type" extra read into mode. onCreate picks the mode and the
 * prompt, and onPasscodeEntered then runs once for each complete entry, acting on mode and the
 * fields mFirstPassword and mFailedAttemptsCount. The stored PIN is read and written through the
 * LifecycleTracker held by the PublicationSync singleton's target. Every result Intent echoes the
 * incoming "data" extra unchanged, so the caller can match the result to its request.
 */
package com.cytenor.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import crisis.guide.PublicationSync;

import app.ui.DialogButtonListener;
import app.ui.DialogClickListener;

import com.obsator.incaseof.R;

import passcode.PasscodeBaseActivity;
import lock.LifecycleTracker;

/**
 * Screen for setting, removing, changing or checking the PIN, driven by the mode chosen from the
 * launching Intent's "type" extra.
 */
@SuppressLint("NewApi")
public class PasscodeManagePasswordActivity extends PasscodeBaseActivity {

	/**
	 * Asks the user to confirm a PIN reset that signs them out; the yes and no buttons hand
	 * control to listener objects built with numeric codes, and yes also receives this activity.
	 */
	@Override
	public final void onForgotPasscode() {
		new AlertDialog.Builder(this)
	    .setTitle("Confirm Reset PIN")
	    .setMessage("For your security you will be signed out of your account. Set the new PIN after you sign into your account again")
	    .setPositiveButton(android.R.string.yes,new DialogClickListener(6,PasscodeManagePasswordActivity.this))
	    .setNegativeButton(android.R.string.no, new DialogButtonListener(25)).setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
	}

	@Override
	public final void onPasscodeEntered() {
		
		// The fourth field is added without toString(), but string concatenation converts it
		// anyway; the result is the four digits in field order.
		String mPasscode = passcodeField1.getText().toString() +passcodeField2.getText().toString() +passcodeField3.getText().toString() + passcodeField4.getText();
		// The fields are cleared and focus returned before the mode switch, so every branch leaves
		// the screen ready for the next entry.
		passcodeField1.setText("");
	   	passcodeField2.setText("");
	   	passcodeField3.setText("");
	   	passcodeField4.setText("");
	   	passcodeField1.requestFocus();
		
	   	// A mode of -1 (no extras) or any value outside 0 to 3 matches no case, so the entry is
	   	// dropped.
	   	switch (mode)
	   	{

		   	case 0:
	   		// Mode 0 takes two calls: the first entry is only remembered, and the second must
	   		// match it.
	   		if(mFirstPassword == null){
	   			((TextView) findViewById(R.id.pwb_message)).setText(R.string.pc_msg_reenter_passcode);
	  	       
					mFirstPassword = mPasscode;
	  	
		        }else{
		        	// On a match the PIN is stored and the activity ends with RESULT_OK.
		        	if (mPasscode.equals(mFirstPassword))
		        	{
				        Intent intent = new Intent();
				        intent.putExtra("data", mResultData);
				        setResult(RESULT_OK, intent);
				       
				        ((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(mFirstPassword);
	
						finish();
	        		}
			        else{
			        	// A mismatch forgets the first entry, so the user must enter both values
			        	// again.
			        	mFirstPassword = null;
			        	topMessage.setText(R.string.pc_msg_mismatch);
			        	
			        	showPasscodeError(1);
			        }
		        }
		   		break;

		   	// Mode 1 removes the PIN only after a correct entry; wrong entries are not counted and
		   	// can repeat.
		   	case 1:
		        	if(((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeCorrect(mPasscode)) {
			   	
				        Intent intent = new Intent();
				        intent.putExtra("data", mResultData);
				        setResult(RESULT_OK, intent);
				        ((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);
				        finish();
	        	}
		        else{
		        		showPasscodeError(1);
		        }
		   		break;

		   	case 2:
				// A correct old PIN switches this same screen to mode 0 and hides the disable
				// control, so the next two entries set the replacement PIN.
				if(((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeCorrect(mPasscode)) {
					topMessage.setText(R.string.pc_msg_enter_passcode);
					mode = 0;
					findViewById(R.id.pc_disable_clear).setVisibility(View.GONE);
				}
				else{
		        	// Example: wrong entries raise the count to 1, 2 and then 3; 3 > 2 ends the
		        	// activity with result code 1 and clears the stored PIN.
		        	mFailedAttemptsCount++;
		        	showPasscodeError(mFailedAttemptsCount);
	        	// check max attempts
		        	if(mFailedAttemptsCount > 2 ) {
		        		Intent intent = new Intent();
		        		intent.putExtra("data", mResultData);
		        		setResult(1, intent);

		        		((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);

		        		finish();
		        		// finish() does not return early, so the counter is still reset on this
		        		// call.
		        		mFailedAttemptsCount = 0;
		        	}
		        }
		        break;

		   	case 3:
				// Mode 3 only checks the PIN and leaves the stored value alone.
				if(((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeCorrect(mPasscode)) {
					Intent intent = new Intent();
					intent.putExtra("data", mResultData);
					setResult(RESULT_OK, intent);
					finish();
				}
				else{
		        	mFailedAttemptsCount++;
		        	showPasscodeError(mFailedAttemptsCount);
	        	// check max attempts
		        	if(mFailedAttemptsCount > 2 ) {
		        		Intent intent = new Intent();
		        		intent.putExtra("data", mResultData);
		        		setResult(1, intent);

		        		((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);

		        		finish();
		        		mFailedAttemptsCount = 0;
		        	}
		        }
		        break;
	   	}
	}
	
	
	
	/**
	 * Back ends with RESULT_CANCELED while still returning the caller's "data" extra.
	 */
	@Override
	public final void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", mResultData);
		setResult(Activity.RESULT_CANCELED, intent);

		finish();
        mFailedAttemptsCount = 0;
        super.onBackPressed();
    }

    /**
     * -1 until onCreate reads "type"; mode 2 later changes it to 0.
     */
    public int mode = -1;
    public String mResultData = null;
    /**
     * Holds the first entry of mode 0 between the two onPasscodeEntered calls.
     */
    public String mFirstPassword = null;
	/**
	 * Counts wrong entries in modes 2 and 3 only.
	 */
	public int mFailedAttemptsCount = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			mode = extras.getInt("type", -1);
			mResultData = extras.getString("data", null);
		}
		
		// Only mode 0 hides the disable control and shows the set-new-PIN prompt.
		if(mode ==0 ){
			findViewById(R.id.pc_disable_clear).setVisibility(View.GONE);
			
			((TextView) findViewById(R.id.pwb_message)).setText(R.string.pc_msg_set_new_passcode);
		}
		else {
			findViewById(R.id.pc_disable_clear).setVisibility(View.VISIBLE);
		}

		mFailedAttemptsCount = 0;

	}

}
