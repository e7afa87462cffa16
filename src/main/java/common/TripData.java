/*
 * Holds one trip's running state in static fields that GpsServices, DriveSafeActivity and the idle
 * timer read and write with no locking. The lists grow for the whole process, and nothing here
 * resets them. Distance math and its display go through the single distanceUpdater.
 */
package common;

import com.quamelor.onetouchUAT.drivesafe.DistanceDisplayUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the running trip, shared by the drive screen and GpsServices.
 */
public class TripData {
    public static final DistanceDisplayUpdater distanceUpdater = new DistanceDisplayUpdater();
    public static int hardBrakeCount;
    public static int rapidAccelerationCount;
    public static int extraEventCount;
    /** Events as "previous-current" km/h pairs. */
    public static final List<String> hardBrakeEvents = new ArrayList<>();
    public static final List<String> rapidAccelerationEvents = new ArrayList<>();
    /** Speeds in km/h of the fixes above 3 km/h. */
    public static final List<Double> speedSamples = new ArrayList<>();
    /** HH:MM:SS since the trip started. */
    public static String elapsedTime = "";
    /**
     * A formatted display string, like elapsedTime.
     */
    public static String tripDistance = "";
    /** Set when the last fix came from a mock provider. */
    public static boolean mockLocation;
}
