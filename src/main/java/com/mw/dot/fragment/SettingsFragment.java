/*
 * Shows the entries from the setting_items string array in a list, and opens the reset-password
 * screen when the first entry is tapped. onActivityCreated reads the array and context through
 * initThings, finds the list view, wraps the array in a SettingsAdapter and attaches a click
 * listener. The tapped position is stored in the static ITEM_SELECTED, so it outlives this
 * fragment instance and holds -1 until a handled entry is tapped.
 */
package com.mw.dot.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mw.dot.R;
import com.mw.dot.ResetPasswordActivity;
import com.mw.dot.adapter.SettingsAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * This class is used for showing the settings operations available such as "Reset Password"
 */
public class SettingsFragment extends DOTRiderFragment {

    Context context;
    Intent nextIntent;
    ListView settings_LV;
    SettingsAdapter settingsAdapter;
    String[] settingsArray;
    List<String> settingsArrayList;
    public static int ITEM_SELECTED = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void initThings() {
        super.initThings();
        settingsArray = getResources().getStringArray(R.array.setting_items);
        context = getContext();
    }

    private void findThings() {
        settings_LV = (ListView) getView().findViewById(R.id.settings_LV);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initThings();

        findThings();
        // Arrays.asList gives a fixed-size list backed by the array, so entries cannot be added to
        // or removed from the adapter's list.
        settingsArrayList = Arrays.asList(settingsArray);
        settingsAdapter = new SettingsAdapter(activity, settingsArrayList);
        settings_LV.setAdapter(settingsAdapter);
        settings_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 is handled. Taps on other entries do nothing and leave
                // ITEM_SELECTED unchanged.
                switch (position) {
                    case 0:
                        ITEM_SELECTED = position;
                        nextIntent = new Intent(context, ResetPasswordActivity.class);
                        startActivity(nextIntent);
                        break;
                }
            }
        });
    }


}
