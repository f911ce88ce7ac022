/*
 * Shows one of three screens in container_FL, below a drawer list that drawer_LL toggles. onCreate
 * sets the layout, runs the base class's initThings and findThings, and wires the list. It then
 * opens the screen from the intent's "position" extra, or 0 if that extra is absent. Picking a row
 * hides the list and, unless that row is already showing, selectItem replaces the fragment.
 */
package com.mw.dot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mw.dot.fragment.HistoryFragment;
import com.mw.dot.fragment.MainFragment;
import com.mw.dot.fragment.SettingsFragment;

public class MainDrawerActivity extends DOTRiderActivity {
    /**
     * Static, so it outlives any one activity instance; -1 means nothing is chosen yet, and each
     * onCreate overwrites it.
     */
    public static int ITEM_SELECTED = -1;

    ListView drawer_LV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);

        initThings();

        findThings();

        initView();

        selectItem(getIntent().getIntExtra("position", 0));
    }

    public void findThings() {
        super.findThings(true);
        drawer_LV = (ListView) findViewById(R.id.drawer_LV);
    }

    private void initView() {
        // The row order in drawer_items must match selectItem: row 1 opens History and row 2 opens
        // Settings.
        drawer_LV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawer_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_LV.setVisibility(drawer_LV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        drawer_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer_LV.setVisibility(View.GONE);
                if (position != ITEM_SELECTED) {
                    selectItem(position);
                }
            }
        });
    }

    // 0 Home, 1 History, 2 Settings
    private void selectItem(int position) {
        ITEM_SELECTED = position;
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new HistoryFragment();
                break;
            case 2:
                fragment = new SettingsFragment();
                break;
            // Position 0, and any unmatched number such as 5 from the intent, opens the main
            // screen.
            default:
                fragment = new MainFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container_FL, fragment).commit();
    }
}
