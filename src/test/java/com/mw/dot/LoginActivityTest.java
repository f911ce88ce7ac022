/*
 * Drives the sign-up, login, forgot-password and change-password flows through the real activities
 * against the test database. signUp creates an account through MyApp directly, while logIn and
 * resetPassword fill the login form and click; every helper drains the main looper, so Firebase
 * callbacks have run when it returns. Tests check what lands in the database, the app object and
 * default preferences, which toasts, field errors and dialogs appear, and which activity starts
 * next. newEmail gives each account a fresh address because sign-up fails on an email already in
 * use.
 */
package com.mw.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mw.dot.model.Profile;
import com.mw.dot.model.Rider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

public class LoginActivityTest extends AppTestBase {

    /**
     * Registers a RIDER profile; the login flow refuses other roles, as
     * profileThatIsNotARiderIsRefused shows. Returns the email so callers can log in with it.
     */
    private String signUp(String email, String password) {
        Profile profile = new Profile();
        profile.setName("Asha");
        profile.setEmail(email);
        profile.setMobileNo("9876543210");
        profile.setRole("RIDER");
        myApp.signUpUserRider(email, password, profile);
        idle();
        return email;
    }

    private LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_ET)).setText(username);
        ((EditText) login.findViewById(R.id.password_ET)).setText(password);
        login.findViewById(R.id.login_B).performClick();
        idle();
        return login;
    }

    // Forgot password with the username only, the password field left empty
    private LoginActivity resetPassword(String username) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_ET)).setText(username);
        // Clicking the forgot-password text first turns login_B into RESET PASSWORD, so the next
        // click sends a reset instead of logging in.
        login.findViewById(R.id.forgotPassword_TV).performClick();
        login.findViewById(R.id.login_B).performClick();
        idle();
        return login;
    }

    private static String newEmail() {
        // Eight characters of a random UUID keep addresses apart across tests and runs.
        return "rider" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    @Test
    public void startFillsSavedCredentialsAndSendsALoggedInRiderToTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no saved login, the screen stays where it is.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Writes the file PreferenceManager's default preferences use, so the new activity finds
        // these credentials.
        myApp.getSharedPreferences(myApp.getPackageName() + "_preferences", 0).edit()
                .putString("username", "a@mail.example").putString("password", "secret").commit();
        // Login key, profile and rider all set makes the next LoginActivity go straight to the
        // main screen.
        myApp.setLoginRiderKey("uid-1", true);
        myApp.setProfile(new Profile());
        myApp.setRider(new Rider());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("a@mail.example", ((TextView) login.findViewById(R.id.username_ET)).getText().toString());
        assertEquals("secret", ((TextView) login.findViewById(R.id.password_ET)).getText().toString());
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWritesProfileAndRiderAndFillsTheUsername() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUp_B).performClick();
        // Sign-up is started for a result; the same intent builds SignUpActivity and later carries
        // its result back.
        Intent signUpIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        String email = newEmail();
        ((EditText) signUp.findViewById(R.id.name_ET)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.email_ET)).setText(email);
        ((EditText) signUp.findViewById(R.id.mobileNo_ET)).setText("9876543210");
        ((EditText) signUp.findViewById(R.id.password_ET)).setText("secret1");
        withText(signUp.getWindow().getDecorView(), "SIGN UP").performClick();
        idle();

        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        Map<?, ?> profiles = (Map<?, ?>) read(DB + "Profile");
        // The database was emptied before the test, so the first profile is the one just written.
        Map<?, ?> profile = (Map<?, ?>) profiles.values().iterator().next();
        assertEquals(email, profile.get("email"));
        assertEquals("RIDER", profile.get("role"));
        // The rider record is keyed by the profile's userKey and holds the name as displayName.
        assertEquals("Asha", ((Map<?, ?>) read(DB + "Rider/" + profile.get("userKey"))).get("displayName"));

        // Handing the sign-up result back fills the login username with the new email.
        shadowOf(login).receiveResult(signUpIntent, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());
        assertEquals(email, ((TextView) login.findViewById(R.id.username_ET)).getText().toString());
    }

    @Test
    public void signUpWithAnEmptyFieldOrATakenEmailStaysOnTheForm() {
        String email = signUp(newEmail(), "secret1");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // An empty form gets Enter Name on the name field at once, without a looper run.
        withText(signUp.getWindow().getDecorView(), "SIGN UP").performClick();
        assertEquals("Enter Name", ((EditText) signUp.findViewById(R.id.name_ET)).getError().toString());

        ((EditText) signUp.findViewById(R.id.name_ET)).setText("Ravi");
        ((EditText) signUp.findViewById(R.id.email_ET)).setText(email);
        ((EditText) signUp.findViewById(R.id.mobileNo_ET)).setText("9876500000");
        ((EditText) signUp.findViewById(R.id.password_ET)).setText("other");
        withText(signUp.getWindow().getDecorView(), "SIGN UP").performClick();
        idle();
        assertTrue(!signUp.isFinishing());
        // The email was already registered by signUp, so Firebase refuses it, its message is
        // toasted and the form stays open.
        assertEquals("The specified email address is already in use.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInFindsProfileAndRiderAndOpensTheMainScreen() {
        String email = signUp(newEmail(), "secret1");
        LoginActivity login = logIn(email, "secret1");

        assertEquals(MainDrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, myApp.getProfile().getEmail());
        assertEquals("Asha", myApp.getRider().getDisplayName());
        // The login key is the uid keying the only Profile record.
        assertEquals(myApp.getLoginRiderKey(), ((Map<?, ?>) read(DB + "Profile")).keySet().iterator().next());
        // After a successful login no password is left in default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(myApp).contains("password"));
    }

    @Test
    public void wrongPasswordEmptyFieldOrNoGpsSignsNobodyIn() {
        String email = signUp(newEmail(), "secret1");
        LoginActivity login = logIn(email, "wrong");
        assertEquals("Invalid credentials. Unable to login", ShadowToast.getTextOfLatestToast());
        assertNull(myApp.getLoginRiderKey());

        login = logIn(email, "");
        assertEquals("Enter Password", ((EditText) login.findViewById(R.id.password_ET)).getError().toString());
        // Still one toast, from the wrong password; the empty field is caught on the form and only
        // sets a field error.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(myApp.getLoginRiderKey());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the GPS provider off, even correct credentials stop at a GPS Disabled dialog and
        // nobody is signed in.
        shadowOf((LocationManager) myApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login = logIn(email, "secret1");
        assertEquals("GPS Disabled", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertNull(myApp.getLoginRiderKey());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void profileThatIsNotARiderIsRefused() {
        String email = signUp(newEmail(), "secret1");
        String uid = ((Map<?, ?>) read(DB + "Profile")).keySet().iterator().next().toString();
        // Only the role changes, so the refusal comes from BIKER not being a rider.
        write(DB + "Profile/" + uid + "/role", "BIKER");
        LoginActivity login = logIn(email, "secret1");
        assertEquals("Invalid credentials. Unable to login", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsAResetAndTheTemporaryPasswordLeadsToResetPassword() {
        String email = signUp(newEmail(), "secret1");
        LoginActivity login = resetPassword(email);
        assertEquals("RESET PASSWORD", ((TextView) login.findViewById(R.id.login_B)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Reset link sent to " + email, shadowOf(dialog).getMessage().toString());

        // The reset mail is logged under the Firebase tag, and the temporary password is taken as
        // its last word.
        String mail = ShadowLog.getLogsForTag("Firebase").get(0).msg;
        String temporary = mail.substring(mail.lastIndexOf(' ') + 1);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        ((EditText) login.findViewById(R.id.username_ET)).setText(email);
        ((EditText) login.findViewById(R.id.password_ET)).setText(temporary);
        login.findViewById(R.id.login_B).performClick();
        // Pauses the activity before the login callbacks run on idle.
        controller.pause();
        idle();
        // A login with the temporary password starts ResetPasswordActivity for a result instead of
        // the main screen.
        Intent reset = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        // RESULT_OK from the reset screen then opens MainDrawerActivity.
        shadowOf(login).receiveResult(reset, Activity.RESULT_OK, null);
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordForAnUnknownUserShowsTheError() {
        resetPassword(newEmail());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Firebase's error for an unknown user is shown in the dialog unchanged.
        assertEquals("The specified user does not exist.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        String email = signUp(newEmail(), "secret1");
        logIn(email, "secret1");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.oldPassword_ET)).setText("secret1");
        ((EditText) reset.findViewById(R.id.newPassword_ET)).setText("secret2");
        ((EditText) reset.findViewById(R.id.repeatPassword_ET)).setText("secret2");
        withText(reset.getWindow().getDecorView(), "RESET PASSWORD").performClick();
        idle();
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(myApp).contains("password"));

        // Clears the login key so the logins below start signed out; a refused login leaves it
        // null.
        myApp.setLoginRiderKey(null, true);
        logIn(email, "secret1");
        // The old password is refused after the change.
        assertNull(myApp.getLoginRiderKey());
        LoginActivity login = logIn(email, "secret2");
        assertNotNull(myApp.getLoginRiderKey());
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordShowsErrorsOnTheFields() {
        String email = signUp(newEmail(), "secret1");
        logIn(email, "secret1");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        EditText oldPassword = reset.findViewById(R.id.oldPassword_ET);
        EditText newPassword = reset.findViewById(R.id.newPassword_ET);
        EditText repeatPassword = reset.findViewById(R.id.repeatPassword_ET);
        oldPassword.setText("wrong");
        newPassword.setText("secret2");
        repeatPassword.setText("secret3");
        withText(reset.getWindow().getDecorView(), "RESET PASSWORD").performClick();
        // The mismatch is reported before any Firebase call, so no idle is needed here.
        assertEquals("Passwords do not match", repeatPassword.getError().toString());

        repeatPassword.setText("secret2");
        withText(reset.getWindow().getDecorView(), "RESET PASSWORD").performClick();
        idle();
        // With the repeat fixed, Firebase rejects the wrong old password and its message lands on
        // the old-password field.
        assertEquals("The specified password is incorrect.", oldPassword.getError().toString());
        assertTrue(!reset.isFinishing());
    }
}
