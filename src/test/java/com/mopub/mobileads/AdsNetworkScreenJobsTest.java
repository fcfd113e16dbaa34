/*
 * Checks the Chartboost activity, the connection check, the connectivity receiver and the
 * wake-lock helper through what they write to Android's log and to Robolectric's shadow services.
 * Before every test the plug-in activity is launched. Helpers build intents for the ad activity,
 * send a fake connectivity broadcast and put a foreign app's task on top to simulate the
 * background. Tests read their results from the "Chartboost", "MoPub" and "Unity" log tags and
 * from the latest wake lock.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.mopub.unity.KeepAppOn;
import com.tb.notification.NotificationUnityPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/** Jobs 9 to 12: the Chartboost activity, the connection check, the network receiver and the wake lock. */
@RunWith(RobolectricTestRunner.class)
public class AdsNetworkScreenJobsTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void launchUnity()
    {
        // Each test starts with the plug-in activity created, started and resumed.
        Robolectric.buildActivity(NotificationUnityPlugin.class).setup();
    }

    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * A null argument leaves that extra out entirely, so the activity sees a missing extra.
     * chartboostBridgeShowsTheRequestedAd expects "Default" for a missing location and an
     * interstitial for a missing type.
     */
    private ChartboostBridge startBridge(String location, String adType)
    {
        Intent intent = new Intent(context, ChartboostBridge.class);
        if (location != null)
        {
            intent.putExtra("location", location);
        }
        if (adType != null)
        {
            intent.putExtra("adType", adType);
        }
        return Robolectric.buildActivity(ChartboostBridge.class, intent).setup().get();
    }

    /** Puts another package's activity on top, as when the app is sent to the background. */
    private void otherAppOnTop()
    {
        // Sets a single running task whose top activity belongs to another package; the receiver
        // and KeepAppOn are expected to treat this as the app not being in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
            .setTasks(Collections.singletonList(task));
    }

    private void broadcastNetwork(NetworkInfo.State state)
    {
        // Builds Wi-Fi info in the given state. EXTRA_NO_CONNECTIVITY is true for every state
        // except CONNECTED, and idling the main looper delivers the broadcast before the caller
        // reads the logs.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
            .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, state != NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartboostBridgeShowsTheRequestedAd()
    {
        startBridge("Level1", "interstitial");
        startBridge("Shop", "rewardedVideo");
        startBridge(null, null);
        startBridge("Map", null);
        // Four launches run in order, and the expected lines keep that order. Only lines
        // containing "shown" are compared, which drops the onCreate and onStart lines.
        assertEquals(List.of("interstitial shown at Level1", "rewarded video shown at Shop",
            "interstitial shown at Default", "interstitial shown at Map"), logs("Chartboost").stream()
            .filter(m -> m.contains("shown")).toList());
    }

    @Test
    public void unknownAdTypeOnlyLogs()
    {
        ChartboostBridge bridge = startBridge("Level1", "banner");
        // A type other than interstitial or rewardedVideo is expected to log a bad-configuration
        // line and show nothing. The activity stays open until back is pressed.
        assertTrue(logs("MoPub").contains("MoPubChartboost Chartboost received bad configuration"));
        assertFalse(logs("Chartboost").stream().anyMatch(m -> m.contains("shown")));
        assertFalse(bridge.isFinishing());

        bridge.onBackPressed();
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void backClosesTheAdBeforeTheActivity()
    {
        ChartboostBridge bridge = startBridge("Level1", "interstitial");
        // The first back press is taken by Chartboost.onBackPressed, which closes the shown ad and
        // returns true, so the activity stays open. The second press finds no ad and lets the
        // activity finish.
        bridge.onBackPressed();
        assertTrue(logs("Chartboost").contains("ad closed"));
        assertFalse(bridge.isFinishing());

        bridge.onBackPressed();
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void connectionCheckFollowsActiveNetwork()
    {
        // True on Robolectric's default connected network; false once the active network is null,
        // and false again with no Unity activity.
        assertTrue(ConnectionCheck.GetConnectionType());

        shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        assertFalse(ConnectionCheck.GetConnectionType());

        UnityPlayer.currentActivity = null;
        assertFalse(ConnectionCheck.GetConnectionType());
    }

    @Test
    public void connectivityBroadcastsReachUnityInForegroundOnly()
    {
        // In the foreground, each broadcast becomes one UnitySendMessage to
        // MoPubManager.onNetworkStateChanged, with true for CONNECTED and false for DISCONNECTED.
        broadcastNetwork(NetworkInfo.State.CONNECTED);
        broadcastNetwork(NetworkInfo.State.DISCONNECTED);
        assertEquals(List.of("UnitySendMessage MoPubManager.onNetworkStateChanged(true)",
            "UnitySendMessage MoPubManager.onNetworkStateChanged(false)"), logs("Unity"));

        otherAppOnTop();
        broadcastNetwork(NetworkInfo.State.CONNECTED);
        // With another app on top, the broadcast adds no Unity message, so the count stays at 2
        // and the receiver logs that it ignored the change.
        assertEquals(2, logs("Unity").size());
        assertTrue(logs("MoPub").contains("Ignoring connection reciever change"));
    }

    @Test
    public void keepAppOnHoldsAndReleasesWakeLock()
    {
        // A release before any acquire must not log a release.
        KeepAppOn.release();
        assertFalse(logs("MoPub").contains("MoPubKeepAppOn Wake lock released"));

        KeepAppOn.acquire();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // Acquiring twice may create a second lock; after a single release, neither the first lock
        // nor the newest may still be held.
        KeepAppOn.acquire();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        KeepAppOn.release();
        assertFalse(first.isHeld());
        assertFalse(lock.isHeld());
        assertTrue(logs("MoPub").contains("MoPubKeepAppOn Wake lock released"));
    }

    @Test
    public void keepAppOnTakesNoLockInBackground()
    {
        // In the background, acquire creates no lock at all, so getLatestWakeLock stays null.
        otherAppOnTop();
        KeepAppOn.acquire();
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
