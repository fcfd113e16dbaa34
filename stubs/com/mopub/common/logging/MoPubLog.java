// Stand-in for the MoPub SDK's logger: writes to Android's log under the tag "MoPub".
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog
{
    private static final String TAG = "MoPub";

    public static void i(String message)
    {
        Log.i(TAG, message);
    }

    public static void d(String message)
    {
        Log.d(TAG, message);
    }
}
