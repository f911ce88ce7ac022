package com.mw.dot.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    // Part of Firebase keys: holds none of . / # $ [ ]
    public String formatDateToString(Date date) {
        // Locale.US keeps the key's digits the same on every device, e.g. "01-12-2026".
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
    }

    // Shown on a history row
    public static String formatDateTimeToString(Date date) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
    }
}
