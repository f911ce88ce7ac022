/*
 * Lets a logged-in rider change their Firebase password. onCreate inflates the layout, runs the
 * base activity's initThings and then looks up the three password fields that onResetPassword
 * reads on click. onResetPassword stops early when areFilled refuses the fields or the repeat
 * differs from the new password. Otherwise it shows a progress dialog and calls Firebase
 * changePassword with the username kept in shared preferences. On success the stored password is
 * dropped and the activity finishes with RESULT_OK; on failure the Firebase message becomes the
 * old-password field's error.
 */
package com.mw.dot;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

public class ResetPasswordActivity extends DOTRiderActivity {

    EditText oldPassword_ET;
    EditText newPassword_ET;
    EditText repeatPassword_ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        initThings();

        findThings();
    }

    public void findThings() {
        oldPassword_ET = (EditText) findViewById(R.id.oldPassword_ET);
        newPassword_ET = (EditText) findViewById(R.id.newPassword_ET);
        repeatPassword_ET = (EditText) findViewById(R.id.repeatPassword_ET);
    }

    /**
     * Takes a View so the layout's button can call it on click.
     */
    public void onResetPassword(View view) {
        if (!areFilled(oldPassword_ET, newPassword_ET, repeatPassword_ET)) {
            return;
        }
        final String newPassword = newPassword_ET.getText().toString();
        // The mismatch is caught here, before any Firebase call, so the field error appears
        // without waiting for a callback.
        if (!newPassword.equals(repeatPassword_ET.getText().toString())) {
            repeatPassword_ET.setError("Passwords do not match");
            return;
        }
        progressDialog = createDialog.createProgressDialog("Changing Password", null, false, null);
        progressDialog.show();

        // the username saved by the last login
        myApp.getFirebaseRef().changePassword(sharedPreferences.getString("username", null),
                oldPassword_ET.getText().toString(), newPassword, new Firebase.ResultHandler() {
                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        // The saved password no longer matches the account, so it is removed while
                        // the saved username stays.
                        editor.remove("password");
                        editor.commit();
                        // The login screen, which starts this activity for a result, goes on to
                        // the main screen when it gets RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(FirebaseError firebaseError) {
                        progressDialog.dismiss();
                        // A wrong current password comes back as a Firebase error, so its message
                        // is shown on the old-password field and the activity stays open for
                        // another try.
                        oldPassword_ET.setError(firebaseError.getMessage());
                    }
                });
    }
}
