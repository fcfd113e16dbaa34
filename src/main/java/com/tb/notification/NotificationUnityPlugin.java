/*
 * Static bridge that Unity calls to schedule and cancel local notifications. _init records Unity's
 * current activity and, on its UI thread, creates and initializes the one shared
 * NotificationScheduler. Every other call except _getCurrNum posts a Runnable to that thread that
 * forwards its arguments unchanged. Runnables posted from one thread run in order, so calls made
 * after _init reach the scheduler after it exists. currNum holds the alarm id last written by the
 * scheduler's init or by NotificationReceiver, and starts at 999.
 */
package com.tb.notification;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Static entry points called from Unity; each call is forwarded to the
 * NotificationScheduler instance on the UI thread.
 */
public class NotificationUnityPlugin extends UnityPlayerActivity
{
    /**
     * Null until the _init Runnable has run on the UI thread; forwarders rely on it existing by
     * the time they run.
     */
    static NotificationScheduler schedulerInstance;
    /**
     * Set by _init; any forwarder called before _init dereferences null and throws in the caller's
     * thread.
     */
    static Activity unityActivity;
    static final String version = "1.3";
    /**
     * Public and static so NotificationReceiver and NotificationScheduler.init can write it
     * without an instance; 999 is also what init stores when the launching intent has no alarm_id.
     */
    public static int currNum = 999;

    public static void _clear(final int id)
    {
        unityActivity.runOnUiThread(new Runnable()
         {
             public void run()
             {
                 schedulerInstance.clear(id);
             }
         }
        );
    }

    public static void _clearAll(final int numOfIds, final boolean clearAllNotif)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.clearAll(numOfIds, clearAllNotif);
                 }
             }
    );
    }

    public static void _clearAll(final boolean clearAllNotif)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.clearAll(clearAllNotif);
                 }
             }
    );
    }

    public static int _getCurrNum()
    {
        // Read directly on the calling thread, not via the UI thread, so right after _init it may
        // still hold the value from before the scheduler's init ran.
        return currNum;
    }

    public static void _init()
    {
        // Captured once; later changes to UnityPlayer.currentActivity do not move where forwarded
        // calls run.
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {

                     // Each _init call replaces the scheduler, so default strings set earlier
                     // revert to the scheduler's own defaults.
                     schedulerInstance = new NotificationScheduler();
                     schedulerInstance.init();
                 }
             }
        );
    }

    public static void _scheduleNotification(final int id, final long time)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.createNotification(id, time);
                 }
             }
        );
    }

    public static void _scheduleNotification(final int id, final long time, final String status, final String title, final String content)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.createNotification(id, time, status, title, content);
                 }
             }
        );
    }

    /**
     * An interval of 0 or below schedules a one-off alarm; a positive one repeats, e.g. 86400000
     * for daily.
     */
    public static void _scheduleNotification(final int id, final String idStr, final long time, final long interval,
        final String status, final String title, final String content,
        final boolean vibrate, final String customSound)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.createNotification(id, idStr, time, interval,
                         status, title, content, vibrate, customSound);
                 }
             }
    );
    }

    /**
     * The scheduler hashes the string id into the numeric id, so equal strings target the same
     * alarm.
     */
    public static void _scheduleNotification(final String id, final long time, final String status, final String title, final String content)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.createNotification(id, time, status, title, content);
                 }
             }
        );
    }

    public static void _scheduleRepeatingNotification(final int id, final long time, final long interval)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.createRepeatingNotification(id, time, interval);
                 }
             }
    );
    }

    public static void _scheduleRepeatingNotification(final int id, final long time, final long interval,
        final String status, final String title, final String content)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.createRepeatingNotification(id, time, interval, status, title, content);
                 }
             }
        );
    }

    public static void _setDefaultStrings(final String status, final String title, final String content)
    {
        unityActivity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     schedulerInstance.setDefaultStrings(status, title, content);
                 }
             }
    );
    }
}
