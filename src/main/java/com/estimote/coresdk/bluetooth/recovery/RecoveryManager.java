package com.estimote.coresdk.bluetooth.recovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.common.util.SdkLogger;

public class RecoveryManager {

  private Context context;
  private Handler handler;
  private BroadcastReceiver receiver;

  private boolean recovering;
  private boolean receiverRegistered;

  /**
   * The flag is cleared only after a successful unregister; an IllegalArgumentException is
   * swallowed and leaves the flag set.
   */
  private void unregisterReceiver() {
    try {
      if (receiverRegistered) {
        context.unregisterReceiver(receiver);
        receiverRegistered = false;
      }
    } catch (IllegalArgumentException e) {
      /* do nothing, receiver wasn't registered */
    }
  }

  /**
   * Does nothing unless a recovery is running, so repeated calls are harmless.
   */
  public void stop() {
    if (recovering) {
      SdkLogger.logDebug("Stopping BT recovery");

      unregisterReceiver();

      // A null token makes removeCallbacksAndMessages drop every pending callback and message on
      // this handler.
      handler.removeCallbacksAndMessages(null);

      recovering = false;
    }
  }
}
