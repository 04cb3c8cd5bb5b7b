/*
 * Reformats date and time text: Date.parse reads the input and throws IllegalArgumentException on
 * text it cannot read. SimpleDateFormat then prints the result in the default locale and time
 * zone.
 */
package com.elvoto.enmart.services;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    @SuppressLint("SimpleDateFormat")
    public String formatDateFromString(String dateString){
        return new SimpleDateFormat("MMM dd, yyyy").format(Date.parse(dateString));
    }

    public String formatTimeFromString(String timeString){
        return new SimpleDateFormat("hh:mm a").format(Date.parse(timeString));
    }
}
