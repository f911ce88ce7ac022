/*
 * Tests the history and settings pages of MainDrawerActivity, opened at the page given by the
 * position extra. The logged-in profile's email picks the Invoice subtree the history reads,
 * asha_mail_example after the @Before. invoice writes a ride there with a 25-minute trip and
 * Koramangala as drop-off. The tests check row order and formatting, the message for a rider with
 * no invoices, and that the settings list opens ResetPasswordActivity.
 */
package com.mw.dot.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mw.dot.AppTestBase;
import com.mw.dot.MainDrawerActivity;
import com.mw.dot.R;
import com.mw.dot.ResetPasswordActivity;
import com.mw.dot.model.Profile;
import com.mw.dot.util.DateFormatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryFragmentTest extends AppTestBase {
    /**
     * Two start times a day apart, in milliseconds.
     */
    static final long DAY1 = 1764547200000L, DAY2 = DAY1 + 24 * 3600 * 1000L;

    @Before
    public void loggedInRider() {
        Profile profile = new Profile();
        profile.setEmail("asha@mail.example");
        myApp.setProfile(profile);
    }

    private static void invoice(String path, String driver, long startTime, String startAddress, double fare, double distance) {
        Map<String, Object> ride = new HashMap<String, Object>();
        ride.put("driverName", driver);
        ride.put("startTime", startTime);
        ride.put("endTime", startTime + 25 * 60 * 1000);
        ride.put("startAddress", startAddress);
        ride.put("endAddress", "Koramangala");
        ride.put("farePreferred", fare);
        ride.put("distancePreferred", distance);
        // Invoices sit under the escaped email, then a date key, then a ride id.
        write(DB + "Invoice/asha_mail_example/" + path, ride);
    }

    private MainDrawerActivity open(int position) {
        MainDrawerActivity screen = Robolectric.buildActivity(MainDrawerActivity.class,
                new Intent().putExtra("position", position)).setup().get();
        idle();
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheRidersInvoicesNewestFirst() {
        invoice("date01-12-2025/-a", "Ravi", DAY1, "MG Road", 55, 8840);
        // Kiran starts a minute after Mohan on the same day, making his ride the newest; his null
        // start address is shown as -.
        invoice("date02-12-2025/-b", "Kiran", DAY2 + 60000, null, 20, 1500);
        invoice("date02-12-2025/-c", "Mohan", DAY2, "Jayanagar", 30, 4000);
        // Moving Ravi's end time makes his trip 85 minutes, so the shown duration comes from the
        // start and end times.
        write(DB + "Invoice/asha_mail_example/date01-12-2025/-a/endTime", DAY1 + 85 * 60 * 1000);
        // Position 1 opens the history page.
        ListView history = open(1).findViewById(R.id.history_LV);

        assertEquals(3, history.getAdapter().getCount());
        // Rows come newest first: Kiran, Mohan, then Ravi.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Kiran", text(row, R.id.name_TV));
        // The fare is shown with a space and one decimal, and 1500 m as <2 KM.
        assertEquals("₹ 20.0", text(row, R.id.tripTotalRS_TV));
        assertEquals("-", text(row, R.id.pickup_TV));
        assertEquals("Koramangala", text(row, R.id.dropOff_TV));
        assertEquals("<2 KM", text(row, R.id.tripDistanceNum_TV));
        assertEquals("25 min", text(row, R.id.tripTime_TV));
        // Both sides use formatDateTimeToString, so the check holds in any default time zone.
        assertEquals(DateFormatter.formatDateTimeToString(new Date(DAY2 + 60000)), text(row, R.id.date_TV));
        row = history.getAdapter().getView(2, null, history);
        assertEquals("Ravi", text(row, R.id.name_TV));
        assertEquals("MG Road", text(row, R.id.pickup_TV));
        // 8840 m is shown with two decimals as 8.84 KM.
        assertEquals("8.84 KM", text(row, R.id.tripDistanceNum_TV));
        assertEquals("85 min", text(row, R.id.tripTime_TV));
        assertEquals("Mohan", text(history.getAdapter().getView(1, null, history), R.id.name_TV));
    }

    @Test
    public void riderWithoutInvoicesSeesTheMessage() {
        // Ravi's invoice belongs to asha, so the rider set below has no invoices.
        invoice("date01-12-2025/-a", "Ravi", DAY1, "MG Road", 55, 8840);
        Profile profile = new Profile();
        profile.setEmail("new@mail.example");
        // Replaces the profile set in @Before.
        myApp.setProfile(profile);
        MainDrawerActivity screen = open(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorMsg_TV).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.history_LV).getVisibility());
    }

    @Test
    public void settingsListResetPasswordAndOpenIt() {
        // Position 2 opens settings, whose first item is Reset Password.
        MainDrawerActivity screen = open(2);
        ListView settings = screen.findViewById(R.id.settings_LV);
        assertEquals("Reset Password", text(settings.getAdapter().getView(0, null, settings), R.id.settingItem_TV));
        shadowOf(settings).performItemClick(0);
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
