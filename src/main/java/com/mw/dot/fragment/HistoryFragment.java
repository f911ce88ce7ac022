/*
 * Loads the signed-in user's past rides from Firebase once and shows them in a list, or shows an
 * error message when there are none or the read fails. onActivityCreated runs initThings, which
 * creates an empty ride list, then finds the views, shows a progress dialog and starts the read.
 * The read's callbacks dismiss that dialog, so it must exist before retrieveRidesData is called.
 * Rides are read from a tree keyed by the user's transformed email, then by date, then by ride,
 * sorted, and handed to a HistoryAdapter.
 */
package com.mw.dot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.mw.dot.R;
import com.mw.dot.adapter.HistoryAdapter;
import com.mw.dot.model.Ride;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is used for showing the bill details stored in the Firebase database under the account ID of the User using this app
 */
public class HistoryFragment extends DOTRiderFragment {

    Firebase fireRefInvoice;
    List<Ride> rideList;
    ListView history_LV;
    HistoryAdapter historyAdapter;
    TextView errorMsg_TV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void initThings() {
        super.initThings();
        rideList = new ArrayList<>();
    }

    private void findThings() {
        history_LV = (ListView) getView().findViewById(R.id.history_LV);
        errorMsg_TV = (TextView) getView().findViewById(R.id.errorMsg_TV);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initThings();
        findThings();

        progressDialog = createDialog.createProgressDialog(null, "Finding History", false, null);
        progressDialog.show();
        retrieveRidesData();
    }

    public void retrieveRidesData() {
        // The child key is the profile email passed through emailWithoutSpecialCharacters. A
        // single-value listener reads the data once, so later changes in the database do not
        // update the list.
        fireRefInvoice = myApp.getFireRefInvoice().child(myApp.emailWithoutSpecialCharacters(myApp.getProfile().getEmail()));
        fireRefInvoice.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // Invoices are grouped by date, each date holding its rides
                for (DataSnapshot dateSnapshot : dataSnapshot.getChildren()) {
                    for (DataSnapshot rideSnapshot : dateSnapshot.getChildren()) {
                        Ride ride = rideSnapshot.getValue(Ride.class);
                        // Null results are skipped. The list is sorted by Ride's natural ordering
                        // after each addition, so it is in that order once both loops finish.
                        if (ride != null) {
                            rideList.add(ride);
                            Collections.sort(rideList);
                        }

                    }
                }


                // An empty result hides the list and shows the error text, the same display as a
                // failed read.
                if (rideList.size() > 0) {
                    historyAdapter = new HistoryAdapter(activity, rideList);
                    history_LV.setAdapter(historyAdapter);
                } else {
                    history_LV.setVisibility(View.GONE);
                    errorMsg_TV.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                progressDialog.dismiss();
                // The failure is only printed to standard output, and the user sees the same error
                // text as when there are no rides.
                System.out.println("The read failed: " + firebaseError.getMessage());
                history_LV.setVisibility(View.GONE);
                errorMsg_TV.setVisibility(View.VISIBLE);

            }
        });

    }


}
