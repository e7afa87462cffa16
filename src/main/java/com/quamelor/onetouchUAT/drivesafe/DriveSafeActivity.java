/*
 * Starts a trip at the backend and, once the backend accepts it, starts GpsServices and the
 * elapsed-time clock. Live values then reach this screen through static state:
 * TripData.distanceUpdater calls back through getActivity to write the distance view,
 * GpsServices.elapsedTimeUpdater writes elapsedTimeView, and StatusNotifier reports a mock
 * location. A refused start, because a trip is already running for this device, opens a dialog
 * whose OK sends the trip again as a forced start.
 */
package com.quamelor.onetouchUAT.drivesafe;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.justmobile.kurnia.R;
import com.quamelor.onetouchUAT.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.TripData;
import dialog.AppDialog;
import notifier.StatusNotifier;

/**
 * The drive screen: starts a trip at the backend and shows its speed or distance and its elapsed
 * time while GpsServices tracks it.
 */
public class DriveSafeActivity extends AppCompatActivity implements DistanceDisplayUpdater.Callback {
    /**
     * Static so that the service's elapsed-time runner can write these views without holding the
     * activity; each new onCreate points them at the newest screen.
     */
    public static TextView speedView;
    public static TextView elapsedTimeView;
    /** True: the speed is shown; false: the distance and average speed are. */
    public static boolean speedMode;
    public SharedPreferences preferences;
    public String averageSpeedText;
    public String distanceText;
    public TextView distanceTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_safe);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        speedView = findViewById(R.id.speed);
        elapsedTimeView = findViewById(R.id.elapsed_time);
        distanceTextView = findViewById(R.id.distance);
        // The tap only flips the flag; the display shows the change on its next update.
        speedView.setOnClickListener(v -> speedMode = !speedMode);
        findViewById(R.id.start_trip).setOnClickListener(v -> startTrip());
        // The updater holds one listener, so the screen created last receives the distance
        // updates.
        TripData.distanceUpdater.listener = this;
        // Only status "3" does anything: it sets the shared mock flag and shows a toast; any other
        // status is ignored.
        StatusNotifier.getInstance().listener = status -> {
            if ("3".equals(status)) {
                TripData.mockLocation = true;
                Toast.makeText(this, R.string.mock_location, Toast.LENGTH_LONG).show();
            }
        };
        // Request code 1; location fixes need this permission before GpsServices can receive any.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Lets the shared distance updater reach this screen's views and preferences.
     */
    @Override
    public DriveSafeActivity getActivity() {
        return this;
    }

    /**
     * Sends a new trip, keyed by this device, to the backend.
     */
    public void startTrip() {
        try {
            JSONObject entry = new JSONObject();
            // Wall-clock milliseconds; "N" marks a first, unforced attempt, and the forced retry
            // sends "Y" for the same trip.
            entry.put("starttime", System.currentTimeMillis());
            entry.put("isforcestart", "N");
            JSONObject trip = new JSONObject();
            // The body becomes {"tripdetails":[{"starttime":...,"isforcestart":"N"}]}.
            trip.put("tripdetails", new JSONArray().put(entry));
            // ANDROID_ID keys the trip, so the backend sees one running trip per device and can
            // refuse a second start.
            String tripKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The constructor enqueues the request itself, so the object needs no reference;
            // askToForce is true, so a refusal offers to force the start.
            new StartTripTask(this, trip, tripKey, true, getString(R.string.trip_started));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trip to the backend's trip start and, once it is started, starts the tracking. A
     * start refused because a trip is running asks whether to force it, when askToForce is set.
     * startMessage, unless empty, is shown when the trip starts.
     */
    public class StartTripTask {
        public StartTripTask(DriveSafeActivity activity, JSONObject tripData, String tripKey, boolean askToForce, String startMessage) {
            // Uri.encode escapes the key so that it stays a single query value.
            String url = getString(R.string.tripstart) + "?tripKey=" + Uri.encode(tripKey);
            App.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, tripData, response -> {
                // optString gives "" when status is absent, and that falls through to the failure
                // toast.
                String status = response.optString("status");
                if ("started".equals(status)) {
                    // Order matters: tracking and firstFix are set before fixes arrive, so the
                    // first fix starts a new reference point, and startTime is reset before the
                    // clock is posted, so it begins at 00:00:00.
                    activity.startService(new Intent(activity, GpsServices.class));
                    TripData.distanceUpdater.tracking = true;
                    TripData.distanceUpdater.firstFix = true;
                    GpsServices.startTime = SystemClock.uptimeMillis();
                    GpsServices.timerHandler.post(GpsServices.elapsedTimeUpdater);
                    if (!startMessage.isEmpty()) {
                        Toast.makeText(activity, startMessage, Toast.LENGTH_SHORT).show();
                    }
                } else if ("running".equals(status) && askToForce) {
                    AppDialog.Builder builder = new AppDialog.Builder(activity);
                    // Neither back nor an outside touch closes the dialog; OK is the only way out.
                    builder.cancelable = false;
                    builder.canceledOnTouchOutside = false;
                    builder.title = getString(R.string.err_warning);
                    builder.message = getString(R.string.trip_running);
                    builder.okText = getString(R.string.ok);
                    builder.okListener = new ForceStartCallback(activity, tripData, tripKey);
                    builder.build().show();
                } else {
                    Toast.makeText(activity, R.string.trip_failed, Toast.LENGTH_LONG).show();
                }
            }, error -> Toast.makeText(activity, R.string.trip_failed, Toast.LENGTH_LONG).show()));
        }
    }
}
