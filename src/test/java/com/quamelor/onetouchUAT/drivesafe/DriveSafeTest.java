/*
 * Robolectric checks of the drive screen and GpsServices: the trip start and forced restart
 * against a local Backend, distance, speed events, mock fixes, the idle stop and the display
 * formats. Fixes go through the shadow LocationManager and the main looper is idled after each, so
 * the service handles them before the asserts. Shared TripData statics are reset before each test.
 */
package com.quamelor.onetouchUAT.drivesafe;

import static com.quamelor.onetouchUAT.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.quamelor.onetouchUAT.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

import backend.Backend;
import common.TripData;

@RunWith(RobolectricTestRunner.class)
public class DriveSafeTest {
    private DriveSafeActivity activity;

    @Before
    public void openDriveScreen() {
        // Granted before the activity is built, so its permission request and the service's
        // location updates go through.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fixed ANDROID_ID makes the backend key this device's trips as "device-1".
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The screen, the service and every test share these statics, so each test starts from a
        // stopped trip at zero distance.
        TripData.distanceUpdater.tracking = false;
        TripData.distanceUpdater.totalDistance = 0;
        TripData.mockLocation = false;
        DriveSafeActivity.speedMode = false;
        activity = Robolectric.buildActivity(DriveSafeActivity.class).setup().get();
    }

    @After
    public void stopTimer() {
        // Drops the reposting elapsed-time runnable so it cannot run into later tests.
        GpsServices.timerHandler.removeCallbacksAndMessages(null);
    }

    @Test
    public void tripStartReachesTheBackendAndStartsTracking() throws Exception {
        Backend backend = new Backend(Backend.KEY_STORE);
        try {
            activity.findViewById(com.justmobile.kurnia.R.id.start_trip).performClick();
            // Tracking turns on only inside the "started" response handler.
            waitFor(() -> TripData.distanceUpdater.tracking);
        } finally {
            backend.stop();
        }
        // The backend keeps the last body per trip key, so the stored body shows the unforced
        // flag.
        assertTrue(backend.runningTrips.get("device-1").contains("\"isforcestart\":\"N\""));
        assertTrue(TripData.distanceUpdater.firstFix);
        assertEquals(GpsServices.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:00", DriveSafeActivity.elapsedTimeView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1.5 s later the clock has posted itself again and reads one whole second.
        assertEquals("00:00:01", DriveSafeActivity.elapsedTimeView.getText().toString());
    }

    @Test
    public void refusedStartAsksAndOkForcesIt() throws Exception {
        Backend backend = new Backend(Backend.KEY_STORE);
        // A preloaded trip for this key makes the backend answer "running".
        backend.runningTrips.put("device-1", "a trip started elsewhere");
        try {
            activity.startTrip();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Nothing tracks until the user confirms the forced start.
            assertFalse(TripData.distanceUpdater.tracking);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> TripData.distanceUpdater.tracking);
        } finally {
            backend.stop();
        }
        // The resent body now carries the forced flag.
        assertTrue(backend.runningTrips.get("device-1").contains("\"isforcestart\":\"Y\""));
    }

    /**
     * Builds the service directly and turns tracking on, skipping the backend.
     */
    private GpsServices startTracking() {
        GpsServices service = Robolectric.buildService(GpsServices.class).create().get();
        TripData.distanceUpdater.tracking = true;
        TripData.distanceUpdater.firstFix = true;
        return service;
    }

    /**
     * Longitude is fixed at 101, so fixes differ only in latitude; fresh times keep them from
     * looking stale.
     */
    private static Location fix(double latitude, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(101.0);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void deliver(Location location) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void distanceCountsOnlyPastTheFixAccuracy() {
        startTracking();
        deliver(fix(3.0, 5, 0));
        deliver(fix(3.00005, 8, 0)); // about 5.5 m away, within its 8 m accuracy
        assertEquals(0.0, TripData.distanceUpdater.totalDistance, 0.0);
        deliver(fix(3.0002, 8, 0)); // about 22 m from the first fix
        float[] metres = new float[1];
        Location.distanceBetween(3.0, 101.0, 3.0002, 101.0, metres);
        // Checked against Android's own distance, within 0.01 m.
        assertEquals(metres[0], TripData.distanceUpdater.totalDistance, 0.01);
        // About 22.1 m, shown to two decimals in kilometres as 0.02.
        assertEquals("0.02 km", activity.distanceTextView.getText().toString());
    }

    @Test
    public void speedIsShownAndHardBrakesAndRapidAccelerationsAreCounted() {
        startTracking();
        DriveSafeActivity.speedMode = true;
        // Speeds are set in m/s and read in km/h: 10 × 3.6 = 36.
        deliver(fix(3.0, 5, 10));   // 36 km/h
        deliver(fix(3.0, 5, 15));   // 54 km/h: +18, past rapid_acceleration_value
        // The speed view keeps a trailing space after the number.
        assertEquals("54 ", DriveSafeActivity.speedView.getText().toString());
        deliver(fix(3.0, 5, 5));    // 18 km/h: -36, past hardbreak_value
        deliver(fix(3.0, 5, 6));    // 21 km/h: +3, no event
        assertEquals(1, TripData.rapidAccelerationCount);
        assertEquals("36-54", TripData.rapidAccelerationEvents.get(0));
        assertEquals(1, TripData.hardBrakeCount);
        // An event records the previous and the current speed, here 54 then 18.
        assertEquals("54-18", TripData.hardBrakeEvents.get(0));
    }

    @Test
    public void mockFixIsDroppedAndMarked() {
        startTracking();
        deliver(fix(3.0, 5, 0));
        Location mock = fix(3.01, 5, 0);
        mock.setMock(true);
        deliver(mock);
        // The mock fix is 0.01° away, about 1.1 km, yet adds nothing.
        assertEquals(0.0, TripData.distanceUpdater.totalDistance, 0.0);
        assertTrue(TripData.mockLocation);
    }

    @Test
    public void idleTimerStopsTheServiceAfterThirtyMinutes() {
        GpsServices service = startTracking();
        // Counting from service creation: 20 + 9 minutes is short of 30, and one more minute ends
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        deliver(fix(3.0, 5, 0)); // standing still does not restart the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void elapsedTimeReadsHoursMinutesAndSeconds() {
        // 4,530,000 ms is 4530 s, that is 1 h 15 min 30 s.
        GpsServices.startTime = SystemClock.uptimeMillis() - 4_530_000; // 75.5 minutes
        GpsServices.elapsedTimeUpdater.run();
        assertEquals("01:15:30", DriveSafeActivity.elapsedTimeView.getText().toString());
    }

    @Test
    public void distanceReadsInKilometresOrMiles() {
        // 850 m shows as 0.85 km.
        TripData.distanceUpdater.totalDistance = 850;
        TripData.distanceUpdater.updateTripDisplay();
        assertEquals("0.85 km", activity.distanceTextView.getText().toString());
        Locale locale = Locale.getDefault();
        // The number follows the default locale, so a German locale shows a comma.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            TripData.distanceUpdater.updateTripDisplay();
            assertEquals("0,85 km", activity.distanceTextView.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
        // commit() writes before returning, so the next update already sees miles.
        activity.preferences.edit().putBoolean("miles_per_hour", true).commit();
        // 2414.016 m ÷ 1609.344 m per mile = 1.5 mi.
        TripData.distanceUpdater.totalDistance = 2414.016; // 1.5 miles
        TripData.distanceUpdater.updateTripDisplay();
        assertEquals("1.5 mi", activity.distanceTextView.getText().toString());
    }
}
