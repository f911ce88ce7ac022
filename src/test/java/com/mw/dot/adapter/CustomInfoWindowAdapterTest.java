/*
 * Checks that CustomInfoWindowAdapter shows the name, vehicle number and contact number given to
 * its constructor in the driverName, vehicleNo and contactNo views of its info contents.
 */
package com.mw.dot.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.mw.dot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomInfoWindowAdapterTest {

    @Test
    public void infoContentsShowTheBikersNameVehicleAndContact() {
        View contents = new CustomInfoWindowAdapter(RuntimeEnvironment.getApplication(), "Ravi", "KA 01 EV 1234", "9000000001")
                .getInfoContents(null);
        assertEquals("Ravi", ((TextView) contents.findViewById(R.id.driverName)).getText().toString());
        assertEquals("KA 01 EV 1234", ((TextView) contents.findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals("9000000001", ((TextView) contents.findViewById(R.id.contactNo)).getText().toString());
    }
}
