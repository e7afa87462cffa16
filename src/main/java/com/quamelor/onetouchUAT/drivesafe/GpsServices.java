/*
 * Foreground service that listens to GPS fixes and turns them into trip distance, speed display
 * and hard-brake and rapid-acceleration counts, all kept in static TripData state. onCreate resets
 * the event counters, starts a 30-minute IdleTimer and registers for GPS updates. It then posts
 * the foreground notification, but only when fine location permission is granted. Each non-mock
 * fix adds distance to the shared DistanceDisplayUpdater while tracking is on, and it compares
 * integer km/h against the last moving speed to detect events. The static elapsedTimeUpdater
 * reposts itself every second to refresh the display and the elapsed-time text.
 */
package com.quamelor.onetouchUAT.drivesafe;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.justmobile.kurnia.R;
import com.quamelor.onetouchUAT.App;
import com.quamelor.onetouchUAT.MainActivity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import common.TripData;
import notifier.StatusNotifier;
import timer.IdleTimer;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * This service receives the GPS signal and tracks the trip distance, speed and driving events
 * */

public class GpsServices extends Service implements LocationListener {
    public LocationManager locationManager;
    public DistanceDisplayUpdater distanceUpdater;
    /**
     * This is the id under which startForeground posts the notification.
     */
    private final static int NOTIFICATION_ID = 1452;
    /**
     * A moving fix resets this to 0, and the idle timer is restarted on a slow fix only while it
     * is 0.
     */
    public int stopCounter = 0;
    public static int tripCount;
    public static long startTime;
    public final Handler stopHandler = new Handler();
    /**
     * This static handler runs elapsedTimeUpdater, which keeps posting itself back onto it.
     */
    public static Handler timerHandler = new Handler();
    public CountDownTimer cTimer = null;
    public DriveSafeActivity driveActivity;
    @Override
    public void onCreate() {
        super.onCreate();
        driveActivity = new DriveSafeActivity();
        /**Initialize the distance updater from the shared static instance*/
        distanceUpdater = TripData.distanceUpdater;
        /**Initialize the variable to zero*/
        TripData.hardBrakeCount = 0;
        TripData.rapidAccelerationCount = 0;
        TripData.extraEventCount = 0;
        TripData.hardBrakeEvents.clear();
        TripData.rapidAccelerationEvents.clear();
        TripData.elapsedTime = "";
        /**Idle timer of 30 minutes, ticking every second*/
        cTimer = new IdleTimer(this, 1800000L, 1000L);
        cTimer.start();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission the method returns before requesting updates and before
            // startForeground, so the service never enters the foreground.
            return;
        }
        /**Get the location from GPS*/
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        // Notification channels exist only from API 26, and this channel id must match the one
        // given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.justmobile.kurnia_geo_tracking";
            String channelName = "Location tracking notifications";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            getBaseContext().getSystemService(NotificationManager.class).createNotificationChannel(chan);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //start foreground service
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "com.justmobile.kurnia_geo_tracking");
        builder.setSmallIcon(R.mipmap.appicon);
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(getString(R.string.notification_content));
        builder.setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // FLAG_IMMUTABLE sets the mutability flag that Android 12 and later require on
        // PendingIntents.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * This reusable holder is loaded with the stored anchor point before each distance
     * measurement.
     */
    public Location lastLocation = new Location("last");

    /**location of the before point and new point*/
    public double lastLongitude = 0.0, lastLatitude = 0.0, storedLongitude = 0.0, storedLatitude = 0.0;
    /**
     * This holds the integer km/h of the last fix above 3 km/h; 0 means there is none yet, and the
     * event checks are then skipped.
     */
    public int previousSpeed = 0;

    /**function called when the location is changed*/
    @Override
    public void onLocationChanged (Location location){
        /**if a mock location is detected, the location is not used */
        if (location.isFromMockProvider()) {
            // A mock fix only publishes "3" and is otherwise ignored, with TripData.mockLocation
            // left unchanged on this path.
            StatusNotifier.getInstance().publish("3");
        } else {
            TripData.mockLocation = false;
            if (distanceUpdater.tracking) {
                /**getting first time location, to start the trip, if we move forward store the new location and calculate distance*/
                lastLatitude = location.getLatitude();
                lastLongitude = location.getLongitude();
                // The first fix becomes the anchor, so the first measured segment is zero.
                if(distanceUpdater.firstFix){
                    storedLatitude = lastLatitude;
                    storedLongitude = lastLongitude;
                    distanceUpdater.firstFix = false;
                }

                lastLocation.setLatitude(storedLatitude);
                lastLocation.setLongitude(storedLongitude);
                double distance = 0.0;
                // A latitude of exactly 0.0 is treated as having no position, and no distance is
                // measured.
                if (storedLatitude==0.0 || lastLatitude==0.0){
                    distance = 0.0;
                }else {
                    distance = lastLocation.distanceTo(location);
                }
                // A segment counts only when it is longer than the fix's accuracy radius, and only
                // then does the anchor move. Small steps therefore build up against the same
                // anchor: with 10 m accuracy and 4 m steps, 4 and 8 are rejected and 12 is added.
                if (location.getAccuracy() < distance) {
                    System.out.println("distance==="+distance);
                    distanceUpdater.totalDistance += distance;
                    storedLatitude = lastLatitude;
                    storedLongitude = lastLongitude;
                }
                if (location.hasSpeed()) {
                    // Metres per second times 3.6 gives km/h, so 10 m/s is 36 km/h.
                    double speed = location.getSpeed() * 3.6;
                    // The cast truncates, so 36.9 becomes 36.
                    int currentSpeed = (int) speed;
                    // Speeds of 3 km/h or less are shown as 0 and are not added to speedSamples.
                    if (speed <= 3) {
                        DriveSafeActivity.speedView.setText("0");
                    } else {
                        TripData.speedSamples.add(speed);
                        if (!App.inBackground) {
                            try {
                                if (location.hasSpeed()) {
                                    double speedKmh = location.getSpeed() * 3.6;
                                    SpannableString speedSpannableString = new SpannableString(String.format(Locale.ENGLISH, "%.0f %s", speedKmh, "km/h"));
                                    // Length minus 4 minus 1 marks the five characters " km/h" for
                                    // the quarter-size span.
                                    speedSpannableString.setSpan(new RelativeSizeSpan(0.25f), speedSpannableString.length() - 4 - 1, speedSpannableString.length(), 0);
                                    if (driveActivity.speedMode) {
                                        // Cutting at the first "k" leaves the number with its
                                        // trailing space, so "36 km/h" becomes "36 ".
                                        String speedFinal = String.valueOf(speedSpannableString).substring(0, String.valueOf(speedSpannableString).toLowerCase().indexOf("k"));
                                        Log.e("speed", " " + speedFinal);
                                        DriveSafeActivity.speedView.setText(speedFinal);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // previousSpeed changes only on fixes above 3 km/h, so each comparison is
                    // against the last moving speed. A slow fix after 40 km/h is therefore
                    // compared as a drop from 40.
                    if (previousSpeed == 0) {
                    } else {
                        // The result is positive for a slowdown and negative for a speed-up, for
                        // example 30 to 45 gives -15.
                        int rapidAndStop = previousSpeed - currentSpeed;
                        if (rapidAndStop == 0) {
                        } else {
                            if (previousSpeed < currentSpeed) {
                                // The magnitude of the speed-up is compared with the resource
                                // threshold; each event is recorded as "previous-current", such as
                                // "30-45".
                                if (Math.abs(rapidAndStop) >= getResources().getInteger(R.integer.rapid_acceleration_value)) {
                                    TripData.rapidAccelerationCount++;
                                    TripData.rapidAccelerationEvents.add(previousSpeed + "-" + currentSpeed);
                                }
                            } else {
                                // A drop such as 50 to 20, which is 30, counts as a hard brake
                                // when it reaches the hardbreak_value resource.
                                if (rapidAndStop >= getResources().getInteger(R.integer.hardbreak_value)) {
                                    TripData.hardBrakeCount++;
                                    TripData.hardBrakeEvents.add(previousSpeed + "-" + currentSpeed);

                                }
                            }
                        }
                    }
                    // A moving fix cancels the idle countdown. A fix at 3 km/h or less starts it
                    // from its full duration only when it is not already counting.
                    if (speed > 3) {
                        previousSpeed = currentSpeed;
                        stopHandler.removeCallbacksAndMessages(null);
                        stopCounter = 0;
                        if (cTimer != null)
                            cTimer.cancel();
                    } else if (stopCounter == 0) {
                        if (cTimer != null)
                            cTimer.cancel();
                        cTimer.start();
                    }
                }
            }

            if (!App.inBackground) {
                // The display is refreshed on every non-mock fix while the app is in the
                // foreground, whether or not tracking is on.
                distanceUpdater.updateTripDisplay();
            }
        }

    }
/**Refreshes the trip display and the elapsed trip time*/
    public static Runnable elapsedTimeUpdater = new Runnable() {
        public void run() {
            TripData.distanceUpdater.updateTripDisplay();
            // Elapsed time on the uptime clock, which does not advance during deep sleep.
            final long elapsed = SystemClock.uptimeMillis() - startTime;
            // Minutes are taken modulo 60 when the string is formatted below.
            int mins = (int) (elapsed / 1000) / 60;
            final int seconds = (int) ((elapsed / 1000) % 60);
            // Hours are reduced modulo 24 by subtracting whole days: 90061000 ms is 25 h 1 min 1 s
            // and is shown as "01:01:01".
            TripData.elapsedTime = String.format("%02d", TimeUnit.MILLISECONDS.toHours(elapsed) -
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(elapsed)))
                    + ":" + String.format("%02d", mins % 60) + ":" + String.format("%02d", seconds);
            // The runnable reschedules itself every second, so it keeps running until its
            // callbacks are removed from timerHandler.
            timerHandler.postDelayed(this, 1000);
            DriveSafeActivity.elapsedTimeView.setText(TripData.elapsedTime);
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        cTimer.cancel();
        // Clearing tracking stops distance from being added by any fix still delivered before
        // removeUpdates takes effect.
        TripData.distanceUpdater.tracking = false;
        NotificationManagerCompat.from(this).cancelAll();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        //stop service
        this.stopSelf();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String name, int constantInt, Bundle payload) {

    }
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound and is only started.
        return null;
    }
}
