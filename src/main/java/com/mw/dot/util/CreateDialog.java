/*
 * Builds dialogs on the one Context given at construction. Callers get a builder from
 * createAlertDialogBuilder, add buttons through setPositiveButton and setNegativeButton, then show
 * it with showAlertDialog. createProgressDialog returns an unshown ProgressDialog that the caller
 * shows and dismisses.
 */
package com.mw.dot.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CreateDialog {
    /**
     * Must be an Activity for the dialogs to show; DOTRiderFragment passes its activity.
     */
    Context context;

    public CreateDialog(Context context) {
        this.context = context;
    }

    public AlertDialog.Builder createAlertDialogBuilder(String title, String message, boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        return alertDialogBuilder;
    }

    public void showAlertDialog(AlertDialog.Builder alertDialogBuilder) {
        // create() makes a new dialog on each call, so one builder can be shown more than once.
        alertDialogBuilder.create().show();
    }

    public void setPositiveButton(AlertDialog.Builder alertDialogBuilder, String text, DialogInterface.OnClickListener listener) {
        alertDialogBuilder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(AlertDialog.Builder alertDialogBuilder, String text, DialogInterface.OnClickListener listener) {
        alertDialogBuilder.setNegativeButton(text, listener);
    }

    public ProgressDialog createProgressDialog(String title, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // SignUpActivity passes null here with cancelable false, so the back key does not close
        // its dialog.
        progressDialog.setOnCancelListener(cancelListener);
        return progressDialog;
    }
}
