/*
 * Turns an alarm broadcast into a status-bar notification. The extras written by
 * NotificationScheduler.createIntent supply the texts, the package to launch, the numeric id and
 * an optional id string whose first '|' part may name a drawable for the small icon. The id is
 * stored in NotificationUnityPlugin.currNum, all shown notifications are cancelled, and a new one
 * is posted under id + BASE_ID with a tap intent that relaunches the package carrying alarm_id.
 * Any exception on the way is logged and nothing is shown.
 */
package com.tb.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Builds and shows the notification when a scheduled alarm fires.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = "NotificationReceiver";
    /**
     * Equal to the offset NotificationScheduler adds to its broadcast request codes.
     */
    private static final int BASE_ID = 4000; //the base id of all alarms set by this plugin
    NotificationManager nm;

    boolean checkIfResourceExists(Context context, String resourceName)
    {
        // getIdentifier returns 0 when no drawable of that name exists in this context's package,
        // so any nonzero id means found.
        int checkExistence = context.getResources().getIdentifier(resourceName,
            "drawable", context.getPackageName());
        boolean exists = false;
        if (checkExistence != 0)
        {
            exists = true;
        }

        System.out.println("checkIfResourceExists, resourceName: " + resourceName +
            ", exists?: " + exists + ", checkExistence: " + checkExistence);
        return exists;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // A broadcast without extras throws on the next line, which the catch below turns into
            // a log line.
            Bundle extras = intent.getExtras();
            String status = extras.getString("alarm_status");
            String title = extras.getString("alarm_title");
            String content = extras.getString("alarm_content");
            String packageToLaunch = extras.getString("alarm_launch");
            int id = extras.getInt("alarm_id"); //this is the original id sent in
            String idStr = extras.getString("alaram_id_str");

            String resourceName = null;
            if (idStr != null && idStr != "")
            {
                // The pipe is escaped because split takes a regex; for "gift|42" the icon name
                // becomes "gift", and a string with no pipe is used whole.
                String[] splitIdStr = idStr.split("\\|");
                if (splitIdStr.length > 0)
                {
                    resourceName = splitIdStr[0];
                }
            }

            // Set before the launch intent and icons are resolved, so it holds this id even if a
            // later step throws.
            NotificationUnityPlugin.currNum = id;

            extras.getBoolean("alarm_vibrate");
            String customSound = extras.getString("alarm_custom_sound");

            nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll(); //This way, no notifications are left in the status bar

            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // the next line then throws into the catch.
            Intent backIntent = pm.getLaunchIntentForPackage(packageToLaunch);
            backIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            //the alarm_id extra is read back in NotificationScheduler.init()
            backIntent.putExtra("alarm_id", id);
            System.out.println("onReceive, alarm_id: " + id + ", idStr: " + idStr);

            String smallIconName = "ic_notif";
            if (resourceName != null && resourceName != "" &&
                checkIfResourceExists(context, resourceName))
            {
                //use resourceName for icon only if it's not null/empty and
                //if there's a matching drawable resource found
                smallIconName = resourceName;
            }

            // Id 7 gives request code and notification id 4007.
            int launchId = id + BASE_ID;
            PendingIntent pi = PendingIntent.getActivity(context, launchId, backIntent, 0);

            Resources res = context.getResources();
            // Icon ids are resolved by name in packageToLaunch, so the small icon stays ic_notif
            // unless the id string named an existing drawable.
            int largeId = res.getIdentifier("ic_notif_large", "drawable", packageToLaunch);
            int smallId = res.getIdentifier(smallIconName, "drawable", packageToLaunch);
            Bitmap bm = BitmapFactory.decodeResource(res, largeId);

            NotificationCompat.Builder n = new NotificationCompat.Builder(context);
            n.setAutoCancel(true)
                   .setTicker(status)
                   .setContentTitle(title)
                   .setContentText(content)
                   .setContentIntent(pi)
                   .setSmallIcon(smallId)
                   .setLargeIcon(bm);

            long[] pattern = {500,200,200,500}; //wait 0.5s, vibrate 0.2s, wait 0.2s, then vibrate 0.5s
            n.setVibrate(pattern);
            if (customSound != null && !customSound.isEmpty())
            {
                //play the named custom sound from res/raw/
                Uri customSoundUri = Uri.parse("android.resource://" + context.getPackageName() +
                    "/" + "/raw/" + customSound);
                n.setSound(customSoundUri, AudioManager.STREAM_NOTIFICATION);
            } else
            {
                //use default sound if custom is not available
                n.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            Notification notif = n.build();
            // Posting under launchId replaces any shown notification that has the same id.
            nm.notify(launchId, notif);
        }
        catch (Exception e)
        {
            Log.e("NotificationReceiver Error: ", "Try-Catch: " + e.getMessage());
        }
    }

}
