package com.evmenix.cvm2app1.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evmenix.cvm2app1.CVMMobilityApplication;

public class ConnectivityReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Registered at run time, it is first handed the current (sticky) state at start-up, while
    // the application's own options request is still on its way; only later changes count.
    if (isInitialStickyBroadcast())
      return;
    // App options are loaded only when the network is connected and no API service exists yet.
    // Otherwise the broadcast does nothing.
    if (AppUtils.isNetworkConnected(context))
      if (CVMMobilityApplication.getInstance().getApiService() == null) {
        Log.d("Tag", "Receiver Call");
        CVMMobilityApplication.getInstance().loadAppOptions();
      }
  }

}
