package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.mopub.common.logging.MoPubLog;

/**
 * Activity that shows one Chartboost ad on start; the last started instance is kept in the static
 * field instance.
 */
public class ChartboostBridge extends Activity {
  @Override
  protected void onStart() {
    super.onStart();
    
    instance = this;

    MoPubLog.i("MoPubChartboost onStart called");
    // Initilize the Chartboost Object
    Chartboost.onCreate(this);

    // Chartboost.onCreate must run before onStart and before any show call on this activity.
    Chartboost.onStart(this);

    String location = "Default";
    String type = "interstitial";
    Bundle extras = getIntent().getExtras();
    // With extras present, a missing location key yields null; a missing adType key keeps the
    // interstitial default.
    if (extras != null) {
      location = extras.getString("location");
      type = extras.getString("adType", type);
    } else {
      MoPubLog.i("MoPubChartboost no extras for location in intent. Using default");
    }
      
    // Only "interstitial" and "rewardedVideo" show an ad; any other type only logs and leaves this
    // activity open.
    if (type.equals("interstitial")) {
      Chartboost.showInterstitial(location);
    } else if (type.equals("rewardedVideo")) {
      Chartboost.showRewardedVideo(location);
    } else {
      MoPubLog.i("MoPubChartboost Chartboost received bad configuration");
    }
  }

  @Override
  public void onBackPressed() {
    MoPubLog.i("MoPubChartboost back pressed");
    // Let Chartboost handle the back press first; close only if it did not.
    if (!Chartboost.onBackPressed()) {
      super.onBackPressed();
      close();
    }
  }

  public void close() {
    finish();
  }

  public static ChartboostBridge instance = null;
}
