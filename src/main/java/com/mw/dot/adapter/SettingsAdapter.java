/*
 * Shows a list of strings as ListView rows, one per entry, each in the element_settings layout.
 * getView inflates a row only when no recycled view is given, and it caches the row's TextView in
 * a ViewHolder tag, so a reused row only has its text replaced. getCount follows the list size,
 * while getItem always returns null and getItemId always 0, so row text is read from the list
 * directly.
 */
package com.mw.dot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mw.dot.R;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<String> settingsArrayList;

    public SettingsAdapter(Context context, List<String> settingsArrayList) {
        super();
        this.context = context;

        this.settingsArrayList = settingsArrayList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.element_settings, parent, false);

            holder.settingItem_TV = ((TextView) convertView.findViewById(R.id.settingItem_TV));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The ListView only asks for positions below getCount, which keeps this index within the
        // list.
        holder.settingItem_TV.setText(settingsArrayList.get(position));

        return convertView;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return settingsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    static class ViewHolder {
        protected TextView settingItem_TV;

    }
}
