package com.tb.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prime31.NAME.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * Handles scheduling of repeating and one-off alarms.
 * The AlarmManager dispatches a PendingIntent to a BroadcastReceiver
 * which creates the notification display.
 */
public class NotificationScheduler extends Activity
{
    /**
     * Alarm request codes are BASE_ID + id; NotificationReceiver uses the same 4000 for
     * notification ids.
     */
    private final int BASE_ID = 4000; //the base id of all alarms set by this plugin
    private AlarmManager am;
    private NotificationManager nm;
    private Activity mainActivity;
    private String packageToLaunch;

    private String defaultStatus = "status";
    private String defaultTitle = "title";
    private String defaultContent = "content";

    /**
     * Cancels the scheduled notification.
     * @param id the one-off id of the notification.
     */
    public void clear(int id) {
        // Cancels only an alarm whose PendingIntent matches the standard intent for this id;
        // request code is 4000 + id.
        am.cancel(createStandardIntent(id));
    }

    /**
     * Cancels scheduled notifications controlled by the alarm manager, and optionally displayed ones.
     * @param numOfIds the number of one-off ids, counting from 0, whose alarms are cancelled.
     * @param clearAllNotif a boolean to clear notifications
     */
    public void clearAll(int numOfIds, boolean clearAllNotif) {
        if (clearAllNotif)
        {
            // Removes every notification shown by this app, not only those from these ids.
            nm.cancelAll();
        }
        for (int i = 0; i < numOfIds; i++)
        {
            PendingIntent pi = createStandardIntent(i);
            am.cancel(pi);
        }
    }

    /**
     * Cancels scheduled notifications controlled by the alarm manager, and optionally displayed ones.
     * @param clearAllNotif a boolean to clear notifications
     */
    public void clearAll(boolean clearAllNotif) {
        // Clears alarms with ids 0, 1 and 2 only.
        int maxNumOfIds = 3;
        clearAll(maxNumOfIds, clearAllNotif);
    }

    PendingIntent createIntent(int id, String title, String status, String content)
    {
        return createIntent(id, title, status, content, null, false, null);
    }

    /**
     * Each alarm is keyed by its request code BASE_ID + id, so a new call with the same id
     * replaces the old extras.
     */
    PendingIntent createIntent(int id, String title, String status, String content,
        String idString, boolean vibrate, String customSound)
    {
        // Targets NotificationReceiver explicitly; needs init to have set mainActivity first.
        Intent alarmIntent = new Intent(mainActivity, NotificationReceiver.class);

        //the following strings and ints will be passed to the broadcast receiver,
        //which shall generate the following data on the notification display
        alarmIntent.putExtra("alarm_status", status);
        alarmIntent.putExtra("alarm_title", title);
        alarmIntent.putExtra("alarm_content", content);
        // The receiver uses this package name for the launch intent and icon lookups.
        alarmIntent.putExtra("alarm_launch", packageToLaunch);

        //the id of the alarm
        alarmIntent.putExtra("alarm_id", id);

        //optional id string; its first '|' separated part may name the small icon
        if (idString != null && idString != "")
        {
            alarmIntent.putExtra("alaram_id_str", idString);
        }

        //whether or not to vibrate when notification appears
        alarmIntent.putExtra("alarm_vibrate", vibrate);

        //if there is a custom sound associated with this app (i.e. res/raw/)
        if (customSound != null && customSound != "")
        {
            alarmIntent.putExtra("alarm_custom_sound", customSound);
        }

        // FLAG_UPDATE_CURRENT overwrites extras of an existing PendingIntent with this request
        // code instead of creating another.
        return PendingIntent.getBroadcast(mainActivity, BASE_ID + id,
            alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    PendingIntent createIntent(String idString, String title, String status, String content)
    {
        //use the hashcode of the string as the id
        int id = idString.hashCode();
        return createIntent(id, title, status, content, idString, false, null);
    }

    /**
     * Creates an one-off notification.
     * @param id the one-off id of the notification (which must be unique per app).
     * @param time the time in milliseconds from January 1, 1970 UTC to fire.
     */
    public void createNotification(int id, long time)
    {
        PendingIntent pi = createStandardIntent(id);
        // RTC_WAKEUP wakes the device at the wall-clock time; a past time fires at once.
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Creates an one-off notification.
     * @param id the one-off id of the notification (which must be unique per app).
     * @param time the time in milliseconds from January 1, 1970 UTC to fire.
     * @param status the ticker text of the notification.
     * @param title the title of the notification.
     * @param content the content of the notification.
     */
    public void createNotification(int id, long time, String status, String title, String content)
    {
        PendingIntent pi = createIntent(id, title, status, content);
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Creates an one-off notification or schedules a repeating one.
     * @param id the one-off id of the notification (which must be unique per app).
     * @param idStr an optional id string whose first '|' separated part may name the small icon
     * @param time the time in milliseconds from January 1, 1970 UTC to fire.
     * @param interval the time in milliseconds for the interval between each repeated display.
     * Set this value to 0 to create a one-off notification.
     * @param status the ticker text of the notification.
     * @param title the title of the notification.
     * @param content the content of the notification.
     * @param vibrate passed on to the receiver as the vibrate flag.
     * @param customSound the name of the custom sound file stored in res/raw/ so that
     * this sound may be used as the notification ring tone instead of the default sound.
     * If null, the default is used.
     */
    public void createNotification(int id, String idStr, long time, long interval,
        String status, String title, String content, boolean vibrate, String customSound)
    {
        PendingIntent pi = createIntent(id, title, status, content, idStr, vibrate, customSound);
        // Zero or negative interval schedules a single alarm.
        if (interval > 0)
        {
            // Repeats every interval milliseconds from time until cancelled with the same id.
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
        } else
        {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * Creates an one-off notification.
     * @param id the id string of the notification; its hash code is used as the numeric id.
     * @param time the time in milliseconds from January 1, 1970 UTC to fire.
     * @param status the ticker text of the notification.
     * @param title the title of the notification.
     * @param content the content of the notification.
     */
    public void createNotification(String id, long time, String status, String title, String content)
    {
        PendingIntent pi = createIntent(id, title, status, content);
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Schedules a repeating notification.
     * @param id the one-off id of the notification (which must be unique per app).
     * @param time the time in milliseconds from January 1, 1970 UTC to fire.
     * @param interval the time in milliseconds for the interval between each repeated display.
     */
    public void createRepeatingNotification(int id, long time, long interval)
    {
        PendingIntent pi = createStandardIntent(id);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
    }

    /**
     * Schedules a repeating notification.
     * @param id the one-off id of the notification (which must be unique per app).
     * @param time the time in milliseconds from January 1, 1970 UTC to fire.
     * @param interval the time in milliseconds for the interval between each repeated display.
     * @param status the ticker text of the notification.
     * @param title the title of the notification.
     * @param content the content of the notification.
     */
    public void createRepeatingNotification(int id, long time, long interval,
        String status, String title, String content)
    {
        PendingIntent pi = createIntent(id, title, status, content);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
    }

    /**
     * Uses the current default strings, which setDefaultStrings may have changed.
     */
    PendingIntent createStandardIntent(int id)
    {
        return createIntent(id, defaultTitle, defaultStatus, defaultContent);
    }

    /**
     * Initializes and sets up references to the context, managers, launching package name, etc.
     */
    public void init()
    {
        // Falls back to this activity when Unity has no current activity.
        try
        {
            if (UnityPlayer.currentActivity != null) {
                mainActivity = UnityPlayer.currentActivity;
            } else {
                mainActivity = this;
            }
        }
        catch (Exception e)
        {
            mainActivity = this;
        }

        // Must run before any create or clear call; am and nm stay null until then.
        packageToLaunch = mainActivity.getApplicationContext().getPackageName();
        am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Read the alarm_id extra of the launching intent, if any, into currNum.
        Intent intent = mainActivity.getIntent();
        if (intent != null)
        {
            System.out.println("Intent is NOT null");
        } else
        {
            System.out.println("Intent is null");
        }
        // A null intent passes the check above but throws here, since this line does not test for
        // null.
        if (intent.hasExtra("alarm_id"))
        {
            System.out.println("alarm_id is here");
        } else
        {
            System.out.println("alarm_id is NOT here");
        }

        // 999 means no alarm id was passed, matching the initial currNum.
        int id = 999;
        if (intent != null)
        {
            if (intent.hasExtra("alarm_id"))
            {
                id = intent.getIntExtra("alarm_id", 999);
            }
        }
        NotificationUnityPlugin.currNum = id;
        System.out.println("alarm_id = " + id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout is a support library resource used only to give this activity content.
        setContentView(R.layout.abc_action_bar_title_item);

        init();

        //set off a notification right now
        long now = Calendar.getInstance().getTimeInMillis();
        // Fires a notification with id 0 and the default strings immediately.
        createNotification(0, now);
    }

    /**
     * Sets up the default strings used by notifications scheduled without their own strings.
     * @param status the ticker text of the notification.
     * @param title the text that will appear once the notification is shown, i.e. the title.
     * @param content the content text of the notification.
     */
    public void setDefaultStrings(String status, String title, String content)
    {
        this.defaultStatus = status;
        this.defaultTitle = title;
        this.defaultContent = content;
    }
}
