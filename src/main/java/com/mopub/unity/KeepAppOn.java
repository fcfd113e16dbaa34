package com.mopub.unity;

import android.content.Context;
import android.os.PowerManager;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.NetworkStateReceiver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Extension of UnityPlayerActivity that can hold a wake lock keeping the screen on.
 */
public class KeepAppOn extends UnityPlayerActivity {
    /**
     * Static, so one wake lock is shared by all callers; a second acquire releases the earlier
     * lock before replacing wl.
     */
    static PowerManager pm;
    static PowerManager.WakeLock wl;
    static final String logTag = "MoPubKeepAppOn ";

    public static void acquire () {
        // No wake lock is taken while another package's activity is on top.
        if (!NetworkStateReceiver.isApplicationSentToBackground(UnityPlayer.currentActivity)) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
                public void run() {
                pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);
                if (wl != null && wl.isHeld()) {
                    wl.release();
                }
                // FULL_WAKE_LOCK keeps screen and keyboard lit, ACQUIRE_CAUSES_WAKEUP turns the
                // screen on at once, and ON_AFTER_RELEASE keeps it on briefly after release.
                wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "KeepAppOn");
                wl.acquire();
                MoPubLog.i(logTag + "Wake lock acquired");
                }});
        } else {
            MoPubLog.i(logTag + "App is going to bg, aborting aquire wake lock");
        }
    }

    public static void release () {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                // Guard makes release a no-op when nothing was acquired or the lock was already
                // let go.
                if (wl != null && wl.isHeld()) {
                    wl.release();
                    MoPubLog.i(logTag + "Wake lock released");
                }
            }
        });
    }
}
