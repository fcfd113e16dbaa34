/*
 * Reports whether the device has a connected active network, using the application context of
 * Unity's current activity; GetConnectionType wraps isConnected so that any exception is printed
 * and reported as false.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

/**
 * Reports whether the device currently has a connected network.
 */
public class ConnectionCheck {
	//check connection type
	public static boolean GetConnectionType()
	{
		try {
			return isConnected();
		}catch (Exception e) {
			System.out.println("Error while checking connection state "+e.getMessage());
		}
		return false;
	}
	public static boolean isConnected() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = null;
	    
	    if (cm != null) {
	        netInfo = cm.getActiveNetworkInfo();
	    }
	    // False when there is no connectivity service or no active network, as well as when the
	    // active network is not connected.
	    return netInfo != null && netInfo.isConnected();
	}
	
}
