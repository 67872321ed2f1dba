/*
 * Tears down a GATT link: disconnect runs resetConnection, which calls closeGatt to stop recovery,
 * close and drop the BluetoothGatt, cancel the pending timeout task and clear queued operations.
 * It then marks the state DISCONNECTED and notifies the listener. Both helpers are synchronized on
 * the instance.
 */
package com.estimote.coresdk.bluetooth.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.estimote.coresdk.bluetooth.recovery.RecoveryManager;
import com.estimote.coresdk.common.util.SdkLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

// GattConnection implements GATT connection process and maintenance
@TargetApi(18)
public class GattConnection {

  public interface ConnectionListener {

    void onDisconnected();
  }

  enum State {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
  }

  private ConnectionListener listener;

  private RecoveryManager recovery;

  private BluetoothGatt gatt;

  private State state;
  private ConcurrentLinkedQueue<Object> pendingOperations;

  private Handler handler;
  private Runnable timeoutTask;

  private synchronized void resetConnection() {
    closeGatt();

    state = State.DISCONNECTED;
    this.listener.onDisconnected();
  }

  private synchronized void closeGatt() {
    recovery.stop();

    if (gatt != null) {
      try {
        gatt.close();
      } catch (Exception e) {
        SdkLogger.logError("GATT connection close throws an exception", e);
      }
    }

    // Cleared even when close threw, so a later teardown never touches the old handle.
    gatt = null;

    handler.removeCallbacks(timeoutTask);
    pendingOperations.clear();
  }

  public void disconnect() {
    resetConnection();
  }
}
