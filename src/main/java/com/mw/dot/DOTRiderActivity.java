/*
 * Base activity that the other screens extend. initThings sets up the application object, the
 * dialog helper and the default shared preferences with an editor. findThings finds the toolbar
 * and its drawer controls. Subclasses must call initThings before they use myApp, createDialog or
 * editor, and must call findThings only after setContentView, because it reads views from the
 * current layout. Also offers a check for empty fields and a lookup of the visible fragment.
 */
package com.mw.dot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mw.dot.application.MyApp;
import com.mw.dot.util.CreateDialog;

import java.util.List;

public class DOTRiderActivity extends AppCompatActivity{
    CreateDialog createDialog;
    MyApp myApp;

    AlertDialog.Builder alertDialogBuilder;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Toolbar actionBar_T;
    LinearLayout drawer_LL;
    ImageButton drawer_IB;

    public DOTRiderActivity() {
    }

    public void initThings() {
        // The cast requires the manifest's application class to be MyApp; any other class throws
        // ClassCastException here.
        myApp = (MyApp) getApplicationContext();
        createDialog = new CreateDialog(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor =sharedPreferences.edit();

    }

    public void findThings(boolean isDrawerRequired){
        actionBar_T = (Toolbar)findViewById(R.id.actionBar_T);
        drawer_LL = (LinearLayout) actionBar_T.findViewById(R.id.drawer_LL);
        drawer_IB = (ImageButton)actionBar_T.findViewById(R.id.drawer_IB);

        // With no drawer, the button is hidden and the container's click listener is cleared, so
        // taps on it do nothing.
        if(!isDrawerRequired){
            drawer_IB.setVisibility(View.GONE);
            drawer_LL.setOnClickListener(null);
        }
    }


    // Shows "Enter <hint>" on each empty field
    public boolean areFilled(EditText... fields) {
        // Every field is checked instead of stopping at the first empty one, so all empty fields
        // show their errors at once; whitespace-only text counts as empty (a field with hint
        // "Email" gets "Enter Email").
        boolean isOK = true;
        for (EditText field : fields) {
            if (field.getText().toString().trim().length() < 1) {
                field.setError("Enter " + field.getHint());
                isOK = false;
            }
        }
        return isOK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns the first fragment the support manager reports as visible, or null if none is;
     * entries in the list can be null, hence the check.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
}
