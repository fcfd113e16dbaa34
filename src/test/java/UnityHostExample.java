/*
 * Drives the notification, network, wake-lock and ad plug-ins end to end inside Robolectric, and
 * prints what each one produces instead of asserting it. The single test launches the plug-in
 * activity and calls the static underscore methods in the order Unity's scripts would, with _init
 * before any scheduling. It fires the alarm through the shadow AlarmManager and reads back the
 * posted notifications. It then checks connectivity and the wake lock, broadcasts a lost network
 * and starts the Chartboost activity, dumping the log lines each step wrote.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.mopub.mobileads.ChartboostBridge;
import com.mopub.mobileads.ConnectionCheck;
import com.mopub.unity.KeepAppOn;
import com.tb.notification.NotificationUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Plays the host for the plug-ins: Robolectric is Android, stubs/ stands in for Unity and Chartboost.
 * Run it with: mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * Prints every message ShadowLog captured under the tag, in logging order; the "Unity" tag is
     * written by UnityPlayer.UnitySendMessage and the "Chartboost" tag by Chartboost.
     */
    private static void printLogs(String tag)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            System.out.println(tag + ": " + item.msg);
        }
    }

    @Test
    public void run()
    {
        Context context = RuntimeEnvironment.getApplication();
        Looper looper = Looper.getMainLooper();

        // Android starts the launcher activity, a Unity player activity; then Unity's C# calls the plug-in.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so it exists before _init
        // runs on the next line.
        Robolectric.buildActivity(NotificationUnityPlugin.class, launch).setup();
        NotificationUnityPlugin._init();
        NotificationUnityPlugin._setDefaultStrings("Energy is full", "Energy", "Come back and play");
        // Due 60000 ms, one minute, from now; nothing waits for it, because the alarm is fired by
        // hand below.
        NotificationUnityPlugin._scheduleNotification(1, System.currentTimeMillis() + 60000);

        // The alarm comes due and AlarmManager fires it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest scheduled alarm, which is the one just set; its broadcast reaches the
        // receiver only once the main looper is idled on the next line.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(looper).idle();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : nm.getActiveNotifications())
        {
            Notification n = shown.getNotification();
            System.out.println("notification shown: id " + shown.getId() + ", title "
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ", text "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The notification tests expect this to equal the id of the last fired alarm.
        System.out.println("_getCurrNum: " + NotificationUnityPlugin._getCurrNum());

        // Robolectric starts with a connected active network, so this reports true.
        System.out.println("GetConnectionType (connected): " + ConnectionCheck.GetConnectionType());
        KeepAppOn.acquire();
        // getLatestWakeLock returns the newest lock created through PowerManager, so this shows
        // whether acquire took a lock and still holds it.
        System.out.println("after acquire, wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());
        KeepAppOn.release();
        System.out.println("after release, wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());

        // Android broadcasts a lost network.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.DISCONNECTED);
        // The extras match a real connectivity change: DISCONNECTED network info together with
        // EXTRA_NO_CONNECTIVITY set to true.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost)
            .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Runs the queued broadcast so that the registered receiver sends its message before the
        // Unity log is read.
        shadowOf(looper).idle();
        printLogs("Unity");

        // The extras choose the ad: location "Level Complete" and type rewardedVideo.
        Robolectric.buildActivity(ChartboostBridge.class, new Intent(context, ChartboostBridge.class)
            .putExtra("location", "Level Complete").putExtra("adType", "rewardedVideo")).setup();
        printLogs("Chartboost");
    }
}
