// Stand-in for the Chartboost ad SDK (ads are not served here): logs which ad would be shown and
// where, and tracks whether a shown ad is still up for the back button.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost
{
    private static final String TAG = "Chartboost";
    private static boolean adShown;

    /** Binds the SDK to a new activity; no ad is up in it yet. */
    public static void onCreate(Activity activity)
    {
        adShown = false;
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onStart(Activity activity)
    {
        Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public static void showInterstitial(String location)
    {
        // Marks an ad as up and logs it; the real SDK displays one.
        adShown = true;
        Log.i(TAG, "interstitial shown at " + location);
    }

    public static void showRewardedVideo(String location)
    {
        adShown = true;
        Log.i(TAG, "rewarded video shown at " + location);
    }

    /** Closes the ad that is up and returns true; returns false when none is. */
    public static boolean onBackPressed()
    {
        if (!adShown)
        {
            return false;
        }
        adShown = false;
        Log.i(TAG, "ad closed");
        return true;
    }
}
