/*
 * Dialog listener that starts a trip with the force-start flag set. On click it sets
 * "isforcestart" to "Y" on the first "tripdetails" entry, wraps that entry alone in a new payload,
 * hands it to the activity's StartTripTask and then dismisses the dialog.
 */
package com.quamelor.onetouchUAT.drivesafe;

import dialog.AppDialog;
import dialog.AppDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForceStartCallback  implements  AppDialogListener {

    public final DriveSafeActivity activity;
    public final JSONObject tripData;
    public final String tripKey;
    public ForceStartCallback(DriveSafeActivity activity, JSONObject tripData, String tripKey) {
        this.activity = activity;
        this.tripData = tripData;
        this.tripKey = tripKey;
    }
    @Override
    public void onClick(AppDialog dialog) {
        /**
         * To start the trip forcefully when the driver chooses to force start it
         * */
        try {
            JSONArray jsonArray = tripData.getJSONArray("tripdetails");
            // This writes into the tripData object passed to the constructor.
            jsonArray.getJSONObject(0).put("isforcestart", "Y");
            JSONArray newArray = new JSONArray();
            // Only the first entry is carried over, and any later entries in "tripdetails" are
            // left out of the new payload.
            newArray.put(0, jsonArray.getJSONObject(0));
            JSONObject newObject = new JSONObject();
            newObject.put("tripdetails", newArray);
            System.out.println("cked==================" + newObject);
            activity.new StartTripTask(activity, newObject, tripKey, false, "");
        } catch (Exception je) {
            je.printStackTrace();
        }
        // The dismiss comes after the catch, so the dialog closes even when the JSON handling
        // throws.
        dialog.alertDialog.dismiss();
    }

}
