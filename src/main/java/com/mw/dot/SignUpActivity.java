/*
 * Signs up a rider. onSignUp, called with the tapped view, checks that all four fields are filled,
 * shows a progress dialog and passes the email, the password and a RIDER profile to
 * myApp.signUpUserRider. The answer comes back as the local broadcast "sin_up_rider_receiver",
 * which is received only between onResume and onPause. On success the activity returns the email
 * to its caller as "sign_up_username" with RESULT_OK and finishes.
 */
package com.mw.dot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mw.dot.model.Profile;

public class SignUpActivity extends DOTRiderActivity {

    EditText name_ET;
    EditText email_ET;
    EditText mobileNo_ET;
    EditText password_ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        initThings();

        findThings();
    }

    public void findThings() {
        name_ET = (EditText) findViewById(R.id.name_ET);
        email_ET = (EditText) findViewById(R.id.email_ET);
        mobileNo_ET = (EditText) findViewById(R.id.mobileNo_ET);
        password_ET = (EditText) findViewById(R.id.password_ET);
    }

    public void onSignUp(View view) {
        if (areFilled(name_ET, email_ET, mobileNo_ET, password_ET)) {
            // Not cancelable, so only the receiver's dismiss closes it.
            progressDialog = createDialog.createProgressDialog("Signing Up", null, false, null);
            progressDialog.show();

            Profile profile = new Profile();
            profile.setName(name_ET.getText().toString());
            profile.setEmail(email_ET.getText().toString());
            profile.setMobileNo(mobileNo_ET.getText().toString());
            profile.setRole("RIDER");
            myApp.signUpUserRider(email_ET.getText().toString(), password_ET.getText().toString(), profile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action must equal the one the sender broadcasts; a reply sent while paused finds no
        // receiver here.
        LocalBroadcastManager.getInstance(this).registerReceiver(signUpRiderReceiver, new IntentFilter("sin_up_rider_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signUpRiderReceiver);
    }

    private BroadcastReceiver signUpRiderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "signUpRiderReceiver");
            // Dismissed on both outcomes; on failure the form stays open for another try.
            progressDialog.dismiss();

            if (intent.getBooleanExtra("sign_up_successful", false)) {
                Intent data = new Intent();
                // Read from the field when the reply arrives, not kept from the moment of
                // submitting.
                data.putExtra("sign_up_username", email_ET.getText().toString());
                SignUpActivity.this.setResult(RESULT_OK, data);
                finish();
            }
        }
    };
}
