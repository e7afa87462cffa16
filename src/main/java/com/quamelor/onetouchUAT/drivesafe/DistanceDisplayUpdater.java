/*
 * Formats the shared trip distance for display and writes it to the activity's distance view and
 * to TripData.tripDistance. updateTripDisplay reads the total from TripData.distanceUpdater rather
 * than from this instance's own field. It picks units from the "miles_per_hour" preference, builds
 * half-size unit labels, and then, only outside speed mode, rewrites metre values as kilometres
 * and trims trailing zeros before storing the text.
 */
package com.quamelor.onetouchUAT.drivesafe;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;
import java.util.Locale;

import common.TripData;

public class DistanceDisplayUpdater {
    public interface Callback {
        DriveSafeActivity getActivity();
    }

    public boolean tracking = false;
    public double totalDistance = 0;//in meter
    public boolean firstFix;
    public Callback listener;

    public void updateTripDisplay() {
        DriveSafeActivity activity = listener.getActivity();
        double distance = TripData.distanceUpdater.totalDistance;
        if (activity.preferences.getBoolean("auto_average", false)) {
        } else {
        }
        String units = "km/h";
        String distanceUnits;
        double distanceToDisplay = distance;
        if (activity.preferences.getBoolean("miles_per_hour", false)) {
            units = "mi/h";
            distanceUnits = "mi";
            // Metres become miles by dividing by 1000 and multiplying by 0.62137119, so 5000 m
            // shows as 3.11 mi.
            distanceToDisplay = distance / 1000 * .62137119;
        } else if (distance <= 1000) {
            distanceUnits = "m";
        } else {
            distanceUnits = "km";
            distanceToDisplay = distance / 1000;
        }
        SpannableString averageAutoSpannableString = new SpannableString(String.format("%.0f %s", 0.0, units));
        // The span starts at length minus the unit length minus one, so it covers the space and
        // the unit: in "0 km/h" it spans " km/h" from index 1.
        averageAutoSpannableString.setSpan(new RelativeSizeSpan(0.5f), averageAutoSpannableString.length() - units.length() - 1, averageAutoSpannableString.length(), 0);
        if (! activity.speedMode) {
            // The text is formatted from the constant 0.0, so it reads "0 km/h" or "0 mi/h"
            // whatever the trip.
            activity.averageSpeedText = String.valueOf(averageAutoSpannableString);

        }
        SpannableString averageSpannableString = new SpannableString(String.format("%.0f %s", 0.0, units));
        averageSpannableString.setSpan(new RelativeSizeSpan(0.5f), averageSpannableString.length() - units.length() - 1, averageSpannableString.length(), 0);
        if (! activity.speedMode) {
            String.valueOf(averageSpannableString);
        }

        // Locale.ENGLISH fixes the decimal separator to '.', which the later contains(".") test
        // and Double.parseDouble depend on.
        SpannableString distanceSpannableString = new SpannableString(String.format(Locale.ENGLISH, "%.2f %s", distanceToDisplay, distanceUnits));
        distanceSpannableString.setSpan(new RelativeSizeSpan(0.5f), distanceSpannableString.length() - distanceUnits.length() - 1, distanceSpannableString.length(), 0);

        if (!activity.speedMode) {
            // String.valueOf gives plain text, so the half-size span is not carried into
            // distanceText.
            activity.distanceText = String.valueOf(distanceSpannableString);
            if (activity.distanceText != null) {
                // Text in metres is converted: "850.00 m" becomes 0.85, shown as "0.85 km".
                if (activity.distanceText.endsWith(" m")) {
                    // The numeric part is everything before the first space.
                    String distKm = activity.distanceText.substring(0, activity.distanceText.toLowerCase().indexOf(" "));
                    double a = Double.parseDouble(distKm) / 1_000;
                    // The pattern "#.##" keeps at most two decimals and drops trailing zeros.
                    DecimalFormat df1 = new DecimalFormat("#.##");
                    String value = String.valueOf(df1.format(a));
                    activity.distanceTextView.setText(value + " km");
                    activity.distanceText = value + " km";
                    TripData.tripDistance = activity.distanceText;

                } else {
                    if (activity.distanceText.contains(".")) {
                        String distKm = activity.distanceText.substring(0, activity.distanceText.toLowerCase().indexOf(" "));
                        // The unit is everything after the first space, such as "km" or "mi".
                        String units1 = activity.distanceText.substring(activity.distanceText.indexOf(" ") + 1, activity.distanceText.length());
                        double a = Double.parseDouble(distKm);
                        DecimalFormat df1 = new DecimalFormat("#.##");
                        // For example, "12.30 km" parses to 12.3 and is shown as "12.3 km".
                        String values = String.valueOf(df1.format(a));
                        activity.distanceTextView.setText(values + " " + units1);
                        TripData.tripDistance = values + " " + units1;
                    } else {
                        activity.distanceTextView.setText(activity.distanceText);
                        TripData.tripDistance = activity.distanceText;
                    }
                }
            }
        }
    }


}
