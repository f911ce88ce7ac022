/*
 * Base fragment whose initThings caches the hosting activity, the app object and a CreateDialog
 * for subclasses; call it only while attached, because getActivity() is null before then and the
 * next line would fail.
 */
package com.mw.dot.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.mw.dot.DOTRiderActivity;
import com.mw.dot.application.MyApp;
import com.mw.dot.util.CreateDialog;

public class DOTRiderFragment extends Fragment {
    DOTRiderActivity activity;
    MyApp myApp;
    CreateDialog createDialog;

    ProgressDialog progressDialog;
    AlertDialog.Builder alertDialogBuilder;

    public void initThings() {
        activity = (DOTRiderActivity) getActivity();
        myApp = (MyApp) activity.getApplicationContext();
        createDialog = new CreateDialog(activity);
    }
}
