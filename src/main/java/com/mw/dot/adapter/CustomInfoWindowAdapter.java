package com.mw.dot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mw.dot.R;

/**
 * This class is used for customising the info window contents of the driver marker in the map
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View myContentsView;
    String driverName, vehicleNo, contactNo;

    public CustomInfoWindowAdapter(Context context, String name, String vehicle_No, String cont) {
        contactNo = cont;
        driverName = name;
        vehicleNo = vehicle_No;
        myContentsView = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);

    }

    @Override
    public View getInfoContents(Marker marker) {

        TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.driverName));
        tvTitle.setText(driverName);
        TextView tvTitle2 = ((TextView) myContentsView.findViewById(R.id.vehicleNo));
        tvTitle2.setText(vehicleNo);
        TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.contactNo));
        tvSnippet.setText(contactNo);

        return myContentsView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
