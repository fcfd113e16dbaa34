// Stand-in for Unity's player (the engine is not rebuilt here): the members the plug-ins call.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    /** The activity Unity runs in; UnityPlayerActivity sets it when created. */
    public static Activity currentActivity;

    /** Logs what Unity's named object would receive. */
    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        // Only logs; Unity would deliver the message to the C# object.
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
