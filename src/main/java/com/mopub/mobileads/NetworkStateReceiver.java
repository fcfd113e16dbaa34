/*
 * Handles connectivity-change broadcasts and forwards the new state to the Unity object
 * MoPubManager through UnitySendMessage, with "true" or "false" as the message. A broadcast that
 * arrives while another package's activity tops the running task is only logged, and one without
 * extras sends nothing. KeepAppOn also calls the static foreground check before it takes its wake
 * lock.
 */
package com.mopub.mobileads;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mopub.common.logging.MoPubLog;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

	// Check if activity is in background
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost running task is inspected; an empty list counts as foreground, so false
		// is returned.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// This function will notify if there is a change in connectivity
	@Override
	public void onReceive(Context context, Intent intent) {
		MoPubLog.d("Network connectivity change");
		boolean isInBackground = isApplicationSentToBackground(context);
		MoPubLog.d("Is app running in background ? = " + isInBackground);
		if (isInBackground) {
			MoPubLog.d("Ignoring connection reciever change");
		} else if (intent.getExtras() != null) {

			// Tell Unity whether the network from the broadcast is connected
			NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only a CONNECTED state sends true; both remaining branches send false, so a missing
			// NetworkInfo or any other state, such as connecting, is reported as disconnected.
			if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
			    MoPubLog.i("Network " + ni.getTypeName() + " connected");
				UnityPlayer.UnitySendMessage("MoPubManager", "onNetworkStateChanged", "true");
			} else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				MoPubLog.d("There's no network connectivity");
				UnityPlayer.UnitySendMessage("MoPubManager", "onNetworkStateChanged", "false");
			} else {
				MoPubLog.d("There's no network connectivity");
				UnityPlayer.UnitySendMessage("MoPubManager", "onNetworkStateChanged", "false");
			}
		}
	}
}
