/*
 * Checks the notification plug-in the way Unity would use it: a launched activity, _init, a
 * scheduling call, then the alarm fired by hand and the notification the receiver posts. Shared
 * fields hold the shadow AlarmManager, the NotificationManager and one start time, so alarms set
 * at now are due at once. fire reads the posted notification under 4000 plus the alarm id. Tests
 * then inspect its strings, icons, sound, vibration, flags and tap intent, along with the
 * plug-in's current number and the count of alarms left.
 */
package com.tb.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.prime31.NAME.R;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Jobs 1 to 8: Unity's calls through the plug-in, the alarm, the receiver and the shown notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
        shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm =
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Taken once per test instance. Alarms set at now are already due, while alarms at now + 60000
     * stay pending behind them.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void clearUnity()
    {
        // currentActivity is static, so each test begins with no Unity activity until one is
        // launched.
        UnityPlayer.currentActivity = null;
    }

    /** Starts the launcher activity as Android would, with the given launch intent, then Unity's _init. */
    private void launchAndInit(Intent launch)
    {
        // The activity receives the given launch intent, and _init reads its alarm_id extra.
        Robolectric.buildActivity(NotificationUnityPlugin.class, launch).setup();
        NotificationUnityPlugin._init();
    }

    private void launchAndInit()
    {
        launchAndInit(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Fires the next alarm as AlarmManager would and returns the notification shown for that alarm id. */
    private Notification fire(int id)
    {
        // peekNextScheduledAlarm returns the earliest alarm, so among several pending alarms the
        // one due at now fires first. For id 5 the notification is looked up as 4000 + 5 = 4005.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(4000 + id);
    }

    private static String title(Notification n)
    {
        // String.valueOf turns a missing extra into "null" instead of throwing, so a failed
        // assertion still shows the absent value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n)
    {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void initReadsLaunchAlarmIdOr999()
    {
        launchAndInit();
        // A plain launch has no alarm_id and reports 999; a launch carrying alarm_id 7, as from a
        // tapped notification, reports 7.
        assertEquals(999, NotificationUnityPlugin._getCurrNum());

        Intent tapped = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchAndInit(tapped.putExtra("alarm_id", 7));
        assertEquals(7, NotificationUnityPlugin._getCurrNum());
    }

    @Test
    public void firedAlarmShowsNotificationAndBecomesCurrNum()
    {
        launchAndInit();
        NotificationUnityPlugin._scheduleNotification(5, now, "Ticker", "Title", "Text");

        Notification n = fire(5);
        // Expected: the given ticker, title and text, ic_notif as the small icon, some large icon,
        // a 500, 200, 200, 500 ms vibration pattern, the default notification sound and
        // auto-cancel on tap.
        assertEquals("Ticker", String.valueOf(n.tickerText));
        assertEquals("Title", title(n));
        assertEquals("Text", text(n));
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertArrayEquals(new long[] {500, 200, 200, 500}, n.vibrate);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(5, NotificationUnityPlugin._getCurrNum());

        // Tapping reopens the plug-in activity carrying the alarm id, which _init then reports
        // through _getCurrNum.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationUnityPlugin.class.getName(), tap.getComponent().getClassName());
        assertEquals(5, tap.getIntExtra("alarm_id", -1));
    }

    @Test
    public void stringIdIsHashedAndDefaultStringsApply()
    {
        launchAndInit();
        // Calls without strings use the last defaults set. A string id is scheduled under its
        // hashCode, so its notification sits at 4000 plus that hash.
        NotificationUnityPlugin._setDefaultStrings("Tick", "Daily", "Come back");
        NotificationUnityPlugin._scheduleNotification(1, now);
        Notification n = fire(1);
        assertEquals("Tick", String.valueOf(n.tickerText));
        assertEquals("Daily", title(n));
        assertEquals("Come back", text(n));

        NotificationUnityPlugin._scheduleNotification("bonus", now, "s", "Bonus", "c");
        n = fire("bonus".hashCode());
        assertEquals("Bonus", title(n));
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
    }

    @Test
    public void idStrNamesSmallIconAndCustomSoundPlaysRaw()
    {
        launchAndInit();
        // The arguments are id, idStr, time, interval, ticker, title, text, a flag and a sound
        // name. The part of idStr before "|" is expected to name the small icon; with the flag
        // true, the sound URI points at raw/chime in the app's package.
        NotificationUnityPlugin._scheduleNotification(3, "ic_notif_large|daily", now, 0,
            "s", "t", "c", true, "chime");
        // An interval of 0 gives a one-shot alarm.
        assertEquals(0, alarms.peekNextScheduledAlarm().interval);
        Notification n = fire(3);
        assertEquals(R.drawable.ic_notif_large, n.getSmallIcon().getResId());
        assertEquals(context.getPackageName(), n.sound.getAuthority());
        assertEquals(Arrays.asList("raw", "chime"), n.sound.getPathSegments());

        // An unknown icon name falls back to ic_notif, and a null sound name falls back to the
        // default notification sound.
        NotificationUnityPlugin._scheduleNotification(6, "nosuch|daily", now, 0, "s", "t", "c", true, null);
        n = fire(6);
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);

        NotificationUnityPlugin._scheduleNotification(8, new String(""), now, 0, "s", "t", "c", false, "");
        assertEquals(R.drawable.ic_notif, fire(8).getSmallIcon().getResId());

        // A nonzero interval, 60000 ms here, is passed to the alarm as its repeat interval.
        NotificationUnityPlugin._scheduleNotification(4, "x", now, 60000, "s", "t", "c", false, null);
        assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void repeatingNotificationsRepeatAtInterval()
    {
        launchAndInit();
        // 3600000 ms is one hour. With no strings given, the title is "title", the default used
        // when _setDefaultStrings was never called.
        NotificationUnityPlugin._scheduleRepeatingNotification(1, now, 3600000);
        assertEquals(3600000, alarms.peekNextScheduledAlarm().interval);
        assertEquals("title", title(fire(1)));

        NotificationUnityPlugin._scheduleRepeatingNotification(2, now, 60000, "s", "Again", "c");
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        // The first trigger is the given time itself, not that time plus the interval.
        assertEquals(now, alarm.triggerAtTime);
        assertEquals("Again", title(fire(2)));
    }

    @Test
    public void clearCancelsAlarmsAndClearAllOptionallyShownOnes()
    {
        launchAndInit();
        // Schedules five pending alarms, ids 0 to 4, each one minute out; _clear(4) cancels only
        // id 4, leaving 4.
        for (int id = 0; id < 5; id++)
        {
            NotificationUnityPlugin._scheduleNotification(id, now + 60000);
        }
        NotificationUnityPlugin._clear(4);
        assertEquals(4, alarms.getScheduledAlarms().size());

        NotificationUnityPlugin._scheduleNotification(9, now, "s", "Shown", "c");
        // Firing posts id 9's notification, because its alarm at now is earlier than the four
        // pending ones.
        fire(9);
        // With false the shown notification stays posted, and the test expects one alarm to remain
        // scheduled.
        NotificationUnityPlugin._clearAll(false);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, shadowOf(nm).size());

        // With a count of 4 and true, every remaining alarm and the shown notification are
        // expected to be gone.
        NotificationUnityPlugin._clearAll(4, true);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void schedulerActivityFiresIdZeroWithDefaultStrings()
    {
        // Creating NotificationScheduler alone, without the plug-in activity or _init, is expected
        // to schedule alarm 0 with the defaults status, title and content. Firing it sets the
        // current number to 0.
        Robolectric.buildActivity(NotificationScheduler.class).setup();
        Notification n = fire(0);
        assertEquals("status", String.valueOf(n.tickerText));
        assertEquals("title", title(n));
        assertEquals("content", text(n));
        assertEquals(0, NotificationUnityPlugin._getCurrNum());
    }

    @Test
    public void alarmWithoutExtrasShowsNothing()
    {
        // A broadcast to the receiver without extras is expected to post nothing.
        context.sendBroadcast(new Intent(context, NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }
}
