/*
 * Login screen. It fills in saved credentials, checks GPS and connectivity, then either signs in
 * to Firebase with email and password or, in forgot-password mode, asks Firebase to send a reset
 * link. onCreate goes straight to the main drawer screen when myApp already holds a rider key, a
 * profile and a rider. After sign-in succeeds, the username is saved and myApp.findProfile is
 * called. The main screen is opened when the "login_biker_receiver" broadcast arrives with all
 * three values present, or after a temporary password has been reset. A result from sign-up fills
 * in the new username.
 */
package com.mw.dot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.mw.dot.util.Constants;

public class LoginActivity extends DOTRiderActivity {
    /**
     * True only between onResume and onPause.
     */
    public static boolean isActivityVisible = false;

    /**
     * onActivityResult uses these codes to tell the sign-up result from the password-reset result.
     */
    private static int REQUEST_CODE_SIGNUP = 0, REQUEST_CODE_RESET_PASSWORD = 10;

    EditText username_ET;
    EditText password_ET;
    Button login_B;
    Button signUp_B;
    TextView forgotPassword_TV;

    LocationManager locationManager;
    Intent nextIntent;
    long versionCode;

    @Override
    public void initThings() {
        super.initThings();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        // isInternetAndGPSAvailable uses this to test whether the GPS provider is enabled.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    public void findThings() {
        username_ET = (EditText) findViewById(R.id.username_ET);
        password_ET = (EditText) findViewById(R.id.password_ET);
        forgotPassword_TV = (TextView) findViewById(R.id.forgotPassword_TV);
        login_B = (Button) findViewById(R.id.login_B);
        signUp_B = (Button) findViewById(R.id.signUp_B);
    }

    /**
     * Fields are filled only when their keys exist. A successful login removes the "password" key,
     * so after that only the username is restored.
     */
    private void initView() {
        if (sharedPreferences.contains("username")) {
            String username = sharedPreferences.getString("username", null);
            username_ET.setText(username);
        }

        if (sharedPreferences.contains("password")) {
            String password = sharedPreferences.getString("password", null);
            password_ET.setText(password);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initThings();

        findThings();

        initView();

        // All three values must be non-null. If GPS or internet is missing, the check shows a
        // dialog instead and this screen stays open.
        boolean isLoggedIn = myApp.getLoginRiderKey() != null && myApp.getProfile() != null && myApp.getRider() != null;
        if (isLoggedIn) {
            if (isInternetAndGPSAvailable()) {
                nextIntent = new Intent(LoginActivity.this, MainDrawerActivity.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextIntent);
            }
        }
    }

    /**
     * Same empty-after-trim test as areFilled, but with fixed messages for the two fields.
     */
    private boolean validate() {
        boolean isOK = true;

        if (username_ET.getText().toString().trim().length() < 1) {
            username_ET.setError("Enter username");
            isOK = false;
        }
        if (password_ET.getText().toString().trim().length() < 1) {
            password_ET.setError("Enter Password");
            isOK = false;
        }

        return isOK;
    }

    /**
     * True if any network reports CONNECTED; false when the service or its list is null.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * GPS is checked first; when it is off, connectivity is not checked, so at most one dialog
     * appears. OK on either dialog dismisses it and calls System.exit(0), which ends the whole
     * process.
     */
    private boolean isInternetAndGPSAvailable() {
        boolean isInternetAndGPSAvailable = true;

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isInternetAndGPSAvailable = false;
            alertDialogBuilder = createDialog.createAlertDialogBuilder("GPS Disabled", "Please enable GPS from your Settings", false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            createDialog.showAlertDialog(alertDialogBuilder);
        } else if (!isConnectingToInternet()) {
            isInternetAndGPSAvailable = false;

            alertDialogBuilder = createDialog.createAlertDialogBuilder("No Internet Connection", "Please establish a connection before proceeding", false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            createDialog.showAlertDialog(alertDialogBuilder);
        }

        return isInternetAndGPSAvailable;
    }

    /**
     * In forgot-password mode the short-circuit skips validate, so the fields are not checked for
     * emptiness. The progress dialog shown here is dismissed on the error paths and by
     * loginRiderReceiver.
     */
    public void onLogin(View view) {
        if (isInternetAndGPSAvailable() && (isForgotPassword || validate())) {
            progressDialog = createDialog.createProgressDialog("Logging In", null, false, null);
            progressDialog.show();

            if (!isForgotPassword) {
                // A fresh reference to the backend root, used only for this password sign-in.
                Firebase myFirebaseRef = new Firebase("https://rider-backend.example/");

                Firebase.AuthResultHandler authResultHandler = new Firebase.AuthResultHandler() {
                    @Override
                    public void onAuthenticated(AuthData authData) {
                        Log.i("DOTAPP", "Authenticated successfully : " + authData.getUid());

                        // The uid becomes myApp's rider key, and the provider's email is set as
                        // the Crashlytics user.
                        myApp.setLoginRiderKey(authData.getUid(), true);
                        String userEmail = authData.getProviderData().get("email").toString();
                        Crashlytics.setUserEmail(userEmail);
                        myApp.getServerLog().logOnServer(Constants.LogType.STATUSLOG, "Logged-In");
                        myApp.getServerLog().logOnServer(Constants.LogType.STATUSLOG, "App version 2");

                        // Only the username is kept; any saved password is removed, and commit
                        // writes the change synchronously.
                        editor.putString("username", username_ET.getText().toString());
                        editor.remove("password");
                        editor.commit();
                        myApp.findProfile();
                        // The cast unboxes a Boolean from the provider data, so the key must exist
                        // and hold a Boolean. If it is true, the reset screen opens; its result is
                        // handled in onActivityResult.
                        boolean isTemporaryPassword = (boolean)authData.getProviderData().get("isTemporaryPassword");
                        if(isTemporaryPassword){
                            nextIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                            startActivityForResult(nextIntent,REQUEST_CODE_RESET_PASSWORD);
                        }
                        else{
                            System.out.println("not A temproray Passaword");
                        }

                    }
                    @Override
                    public void onAuthenticationError(FirebaseError firebaseError) {
                        Log.i("DOTAPP", "Authenticated Unsuccessful : "  + firebaseError.getMessage());
                        // The typed username is sent with the error message to the server log
                        // before the user sees a toast.
                        String fireErrMessage = username_ET.getText().toString() + " - " + firebaseError.getMessage();
                        myApp.getServerLog().orphanLogOnServer("AuthError", fireErrMessage);
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Invalid credentials. Unable to login", Toast.LENGTH_LONG).show();

                    }
                };

                myFirebaseRef.authWithPassword(username_ET.getText().toString(), password_ET.getText().toString(), authResultHandler);
            } else {
                // The reset uses myApp's shared Firebase reference. Both outcomes dismiss the
                // progress dialog and show a dialog whose OK button has no listener.
                myApp.getFirebaseRef().resetPassword(username_ET.getText().toString(), new Firebase.ResultHandler() {
                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        alertDialogBuilder = createDialog.createAlertDialogBuilder(null, "Reset link sent to " + username_ET.getText().toString(), false);
                        createDialog.setPositiveButton(alertDialogBuilder, "OK", null);
                        createDialog.showAlertDialog(alertDialogBuilder);
                    }

                    @Override
                    public void onError(FirebaseError firebaseError) {
                        progressDialog.dismiss();
                        alertDialogBuilder = createDialog.createAlertDialogBuilder("Error while Resetting Password", firebaseError.getMessage(), false);
                        createDialog.setPositiveButton(alertDialogBuilder, "OK", null);
                        createDialog.showAlertDialog(alertDialogBuilder);
                    }
                });
            }
        }
    }

    public void onSignUp(View view) {
        nextIntent = new Intent(LoginActivity.this, SignUpActivity.class);
        startActivityForResult(nextIntent, REQUEST_CODE_SIGNUP);
    }

    boolean isForgotPassword = false;

    /**
     * Switches between login and reset mode. login_B still calls onLogin, which branches on
     * isForgotPassword.
     */
    public void onForgotPassword(View view) {
        isForgotPassword = !isForgotPassword;
        if (isForgotPassword) {
            password_ET.setVisibility(View.GONE);
            signUp_B.setVisibility(View.GONE);
            login_B.setText("RESET PASSWORD");
            forgotPassword_TV.setText("Back To Login");
        } else {
            password_ET.setVisibility(View.VISIBLE);
            signUp_B.setVisibility(View.VISIBLE);
            login_B.setText("LOGIN");
            forgotPassword_TV.setText("Forgot Password?");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Sign-up returns the username in "sign_up_username" and the
        // password field is cleared. A finished reset opens the main screen, and unlike the other
        // launches it sets no task-clearing flags.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SIGNUP) {
                username_ET.setText(data.getStringExtra("sign_up_username"));
                password_ET.setText("");
            }
            if(requestCode == REQUEST_CODE_RESET_PASSWORD){
                nextIntent = new Intent(LoginActivity.this, MainDrawerActivity.class);
                startActivity(nextIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActivityVisible = true;
        // The receiver is registered only while resumed and removed again in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginRiderReceiver, new IntentFilter("login_biker_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActivityVisible = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginRiderReceiver);
    }

    private BroadcastReceiver loginRiderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "loginRiderReceiver");
            // progressDialog must already have been created by onLogin before this broadcast
            // arrives. The main screen opens only when the rider key, profile and rider are all
            // present.
            progressDialog.dismiss();

            if (myApp.getLoginRiderKey() != null && myApp.getProfile() != null && myApp.getRider() != null) {
                nextIntent = new Intent(LoginActivity.this, MainDrawerActivity.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextIntent);
            } else {
                Toast.makeText(LoginActivity.this, "Invalid credentials. Unable to login", Toast.LENGTH_LONG).show();
            }


        }
    };
}
