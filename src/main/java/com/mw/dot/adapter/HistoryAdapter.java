/*
 * Turns a list of Ride objects into ListView rows, one row per ride. getCount and getItem read the
 * list passed to the constructor. getView inflates a new row or reuses a recycled one, then fills
 * it with the ride's date, driver, addresses, fare, distance and duration. Row widgets are cached
 * in a ViewHolder stored as the row's tag, so findViewById runs only when a row is first inflated.
 * Distance text comes from the application object, so the context's application must be a MyApp or
 * the constructor's cast fails.
 */
package com.mw.dot.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mw.dot.R;
import com.mw.dot.application.MyApp;
import com.mw.dot.model.Ride;
import com.mw.dot.util.DateFormatter;

import java.util.Date;
import java.util.List;

/**
 * This class is used for showing the previous ride details stored in the Firebase database under the account ID of the User using this app
 */
public class HistoryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<Ride> rideList;
    MyApp myApp;

    public HistoryAdapter(Context context, List<Ride> rideList) {
        super();
        this.context = context;

        this.rideList = rideList;
        myApp = (MyApp) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // views are looked up and cached. Otherwise the holder saved in the tag is reused and only
        // the contents below are rewritten.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.element_history, parent, false);
            holder.date_TV = (TextView) convertView.findViewById(R.id.date_TV);
            holder.name_TV = (TextView) convertView.findViewById(R.id.name_TV);
            holder.tripTotalRS_TV = (TextView) convertView.findViewById(R.id.tripTotalRS_TV);
            holder.pickup_TV = (TextView) convertView.findViewById(R.id.pickup_TV);
            holder.dropOff_TV = (TextView) convertView.findViewById(R.id.dropOff_TV);
            holder.tripDistanceNum_TV = (TextView) convertView.findViewById(R.id.tripDistanceNum_TV);
            holder.tripTime_TV = (TextView) convertView.findViewById(R.id.tripTime_TV);
            holder.pickup_IV = (ImageView) convertView.findViewById(R.id.pickup_IV);
            holder.dropup_IV = (ImageView) convertView.findViewById(R.id.dropup_IV);
            // The pickup and drop-off icons are tinted only here, when a row is created, and
            // recycled rows keep that tint. MULTIPLY scales the drawable's pixels by the colour,
            // so the icon keeps its shape.
            holder.pickup_IV.getDrawable().setColorFilter(context.getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
            holder.dropup_IV.getDrawable().setColorFilter(context.getResources().getColor(R.color.black_marker), PorterDuff.Mode.MULTIPLY);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Ride ride = (Ride) getItem(position);

        // A ride with no end time shows an empty duration. Otherwise the millisecond difference is
        // divided by 60,000 with integer division, so 754,000 ms gives "12 min" and anything under
        // a minute gives "0 min".
        if (ride.getEndTime() != null) {
            long diff = (ride.getEndTime() - ride.getStartTime());
            long diffMinutes = diff / (60 * 1000);
            holder.tripTime_TV.setText(diffMinutes + " min");
        } else {
            holder.tripTime_TV.setText("");
        }

        // The start time is used as epoch milliseconds for the Date that is formatted into the
        // date text.
        long timestamp = ride.getStartTime();
        Date date = new Date(timestamp);

        holder.date_TV.setText(DateFormatter.formatDateTimeToString(date));

        holder.name_TV.setText(ride.getDriverName());
        // A null or empty address shows a dash instead. Drop-off is handled the same way below.
        if (ride.getStartAddress() != null && !ride.getStartAddress().isEmpty()) {
            holder.pickup_TV.setText(ride.getStartAddress());
        } else {
            holder.pickup_TV.setText("-");
        }
        if (ride.getEndAddress() != null && !ride.getEndAddress().isEmpty()) {
            holder.dropOff_TV.setText(ride.getEndAddress());
        } else {
            holder.dropOff_TV.setText("-");
        }
        holder.tripTotalRS_TV.setText(context.getResources().getString(R.string.rupee) + " " + ride.getFarePreferred());
        holder.tripDistanceNum_TV.setText(myApp.getDistanceToDisplay(ride.getDistancePreferred()));

        return convertView;
    }

    @Override
    public int getCount() {
        return rideList.size();
    }

    @Override
    public Object getItem(int position) {
        return rideList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell rides apart.
        return 0;
    }


    static class ViewHolder {
        TextView date_TV, name_TV, tripTotalRS_TV, pickup_TV, dropOff_TV, tripDistanceNum_TV, tripTime_TV;
        ImageView pickup_IV, dropup_IV;
    }
}
