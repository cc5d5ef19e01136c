/*
 * Listens for system Bluetooth adapter state broadcasts and asks the connection handler to
 * reconnect the device whenever the adapter turns on. Only the single INSTANCE is ever registered
 * or unregistered. The static sRegistered flag makes repeated register or unregister calls do
 * nothing until the opposite call has succeeded.
 */
package com.dravelio.dravelio_glasses_ble_plugin.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.method.ConnectionMethodHandler;

public class BLEStateReceiver extends BroadcastReceiver {

  private static final String TAG = "BLEStateReceiver";
  /**
   * Shared receiver object; unregister passes this same object, so it always matches what register
   * added.
   */
  public static final BLEStateReceiver INSTANCE = new BLEStateReceiver();

  /**
   * Set only after a registration call returns and cleared only after unregisterReceiver succeeds;
   * being static, it tracks the process as a whole rather than one context.
   */
  public static boolean sRegistered = false;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    MyLog.d(TAG, "onReceive action: " + action + ", context=" + MyLog.contextOf(context));

    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

      // A missing extra yields ERROR, which falls to the default branch along with the
      // transitional turning-on and turning-off states.
      int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

      switch (state) {

        case BluetoothAdapter.STATE_OFF:
          MyLog.d(TAG, "bluetooth off");
          break;

        case BluetoothAdapter.STATE_ON:
          MyLog.d(TAG, "bluetooth on, trigger reconnect");
          // Only the fully-on state triggers a reconnect; turning off just logs.
          ConnectionMethodHandler.getInstance().reConnectDevice();
          break;

        default:
          MyLog.d(TAG, "bluetooth state unknown: " + state);
          break;
      }
    }
  }

  public static void register(Context context) {

    if (context == null) {
      MyLog.w(TAG, "register skipped: context is null");
      return;
    }

    if (sRegistered) {
      MyLog.d(TAG, "register skipped: BLEStateReceiver already registered, context=" + MyLog.contextOf(context));
      return;
    }

    MyLog.d(TAG, "register BLEStateReceiver, context=" + MyLog.contextOf(context) + ", sdkInt=" + Build.VERSION.SDK_INT);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

    BLEStateReceiver receiver = BLEStateReceiver.INSTANCE;
    int sdkInt = Build.VERSION.SDK_INT;

    // From API 33 registration passes the export flag; older versions use the plain
    // registerReceiver overload.
    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(
          receiver,
          intentFilter,
          Context.RECEIVER_EXPORTED
      );
    } else {
      context.registerReceiver(receiver, intentFilter);
    }

    sRegistered = true;
    MyLog.d(TAG, "register BLEStateReceiver success");
  }

  public static void setGlassesMethodHandler(ConnectionMethodHandler connectionMethodHandler) {
    MyLog.d(TAG, "setGlassesMethodHandler, handler=" + (connectionMethodHandler == null ? "null" : connectionMethodHandler.getClass().getSimpleName()));
  }

  public static void unregister(Context context) {

    if (context == null) {
      MyLog.w(TAG, "unregister skipped: context is null");
      return;
    }

    if (!sRegistered) {
      MyLog.d(TAG, "unregister skipped: BLEStateReceiver not registered");
      return;
    }

    MyLog.d(TAG, "unregister BLEStateReceiver, context=" + MyLog.contextOf(context));

    try {
      context.unregisterReceiver(INSTANCE);
      // Set after the call so that if unregistering throws, the flag stays true and a later
      // unregister can try again.
      sRegistered = false;
    } catch (Exception e) {
      MyLog.e(TAG, "unregister BLEStateReceiver error: " + e.getMessage(), e);
    }
  }
}
