/*
 * Fills a map marker's info window with three strings given at construction. The layout is
 * inflated once in the constructor, and each time the map asks for contents the same view gets the
 * driver name, vehicle number and contact number and is returned. Because getInfoWindow returns
 * null, the map keeps its default window frame and calls getInfoContents for the inner view.
 */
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

    public CustomInfoWindowAdapter(Context context, String driverName, String vehicleNo, String contactNo) {
        this.contactNo = contactNo;
        this.driverName = driverName;
        this.vehicleNo = vehicleNo;
        // Inflated once with no parent view and reused for every call, so the view's text is
        // overwritten each time rather than a new view being built.
        myContentsView = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);

    }

    @Override
    public View getInfoContents(Marker marker) {

        // The marker argument is not read, so every marker using this adapter shows the same three
        // values.
        TextView driverName_TV = ((TextView) myContentsView.findViewById(R.id.driverName));
        driverName_TV.setText(driverName);
        TextView vehicleNo_TV = ((TextView) myContentsView.findViewById(R.id.vehicleNo));
        vehicleNo_TV.setText(vehicleNo);
        TextView contactNo_TV = ((TextView) myContentsView.findViewById(R.id.contactNo));
        contactNo_TV.setText(contactNo);

        return myContentsView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
