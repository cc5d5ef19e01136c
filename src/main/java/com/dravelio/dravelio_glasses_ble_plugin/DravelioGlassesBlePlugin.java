/*
 * Flutter plugin entry point. When attached to an engine, it turns on BLE logging and registers
 * the scan event handler and the scan, connection and glasses method handlers on the engine's
 * binary messenger, under the names in ChannelNames. Each handler is bound to the application
 * context, and the connection handler is also handed to BLEStateReceiver. Attaching to an activity
 * requests one runtime permission chosen by SDK level. Detaching from the activity notifies the
 * connection handler, and detaching from the engine unregisters the receiver and drops the
 * context.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.dravelio.glasses.util.BleLog;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.event.ConnEveChlRegister;
import com.dravelio.dravelio_glasses_ble_plugin.event.ScanDeviceHandler;
import com.dravelio.dravelio_glasses_ble_plugin.method.ConnectionMethodHandler;
import com.dravelio.dravelio_glasses_ble_plugin.method.GlassesMethodHandler;
import com.dravelio.dravelio_glasses_ble_plugin.method.ScanMethodHandler;
import com.dravelio.dravelio_glasses_ble_plugin.receiver.BLEStateReceiver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Dravelio Glasses BLE Plugin
 */
public class DravelioGlassesBlePlugin
        implements FlutterPlugin,
        ActivityAware {

    public BinaryMessenger messenger;
    public ScanMethodHandler scanMethodHandler;
    public ConnectionMethodHandler connectionMethodHandler;
    public GlassesMethodHandler glassesMethodHandler;
    public Context context;

    /**
     * From TIRAMISU onward it asks for NEARBY_WIFI_DEVICES; older SDK levels ask for
     * ACCESS_FINE_LOCATION. Both requests use request code 1001.
     */
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        String activityName = binding.getActivity().getClass().getSimpleName();
        int sdkInt = Build.VERSION.SDK_INT;
        MyLog.d("DravelioGlassesBlePlugin", "onAttachedToActivity, activity=" + activityName + ", sdkInt=" + sdkInt);
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            MyLog.d("DravelioGlassesBlePlugin", "requestPermissions: NEARBY_WIFI_DEVICES");
            ActivityCompat.requestPermissions(binding.getActivity(), new String[]{
                    Manifest.permission.NEARBY_WIFI_DEVICES
            }, 1001);
        } else {
            MyLog.d("DravelioGlassesBlePlugin", "requestPermissions: ACCESS_FINE_LOCATION");
            ActivityCompat.requestPermissions(binding.getActivity(), new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 1001);
        }
    }


    /**
     * Order matters here. The scan event handler must exist before ScanMethodHandler receives it,
     * and the connection event register is registered before ConnectionMethodHandler is obtained
     * with it.
     */
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {

        MyLog.d(
                "DravelioGlassesBlePlugin",
                "onAttachedToEngine start, appContext=" + MyLog.contextOf(binding.getApplicationContext())
        );

        // Turns on BleLog output for the whole process from the moment the engine attaches.
        BleLog.isPrint = true;

        // The application context is kept rather than an activity, so it stays valid across
        // activity changes.
        this.context = binding.getApplicationContext();
        this.messenger = binding.getBinaryMessenger();

        // 扫描的Event 通道
        MyLog.d("DravelioGlassesBlePlugin", "registerScanEveChl");
        ScanDeviceHandler scanEveHandler = new ScanDeviceHandler();
        EventChannel subscription = new EventChannel(messenger, ChannelNames.EVENT_SCAN_DEVICE);
        subscription.setStreamHandler(scanEveHandler);

        // 扫描的Flutter->原生Method 通道
        MyLog.d("DravelioGlassesBlePlugin", "registerBleScanMethodChl");
        // The scan method handler gets the same scan event handler instance that was subscribed
        // above.
        scanMethodHandler = new ScanMethodHandler(scanEveHandler);
        MethodChannel scanSubscription = new MethodChannel(messenger, ChannelNames.METHOD_SCAN_DEVICE);
        scanSubscription.setMethodCallHandler(scanMethodHandler);

        // 连接的原生平台->Flutter平台的Event 通道
        MyLog.d("DravelioGlassesBlePlugin", "registerConnMethodChl");
        ConnEveChlRegister eveChlRegister = ConnEveChlRegister.getInstance(messenger);
        eveChlRegister.register();

        // 连接的Flutter平台->原生平台的Method 通道
        connectionMethodHandler = ConnectionMethodHandler.getInstance(eveChlRegister);
        MethodChannel connectionSubscription = new MethodChannel(messenger, ChannelNames.METHOD_CONNECTION);
        connectionSubscription.setMethodCallHandler(connectionMethodHandler);

        // glasses的Flutter平台->原生平台的Method 通道
        MyLog.d("DravelioGlassesBlePlugin", "registerGlassesMethodChl");
        glassesMethodHandler = new GlassesMethodHandler();
        MethodChannel glassesSubscription = new MethodChannel(messenger, ChannelNames.METHOD_GLASSES);
        glassesSubscription.setMethodCallHandler(glassesMethodHandler);

        // 绑定 Context
        scanMethodHandler.bindActivity(context);
        connectionMethodHandler.bindActivity(context);
        glassesMethodHandler.bindActivity(context);

        // 将 method handler 注入到 BLEStateReceiver
        BLEStateReceiver.setGlassesMethodHandler(connectionMethodHandler);

        MyLog.d("DravelioGlassesBlePlugin", "onAttachedToEngine done, initialize not called yet");
    }

    /**
     * connectionMethodHandler is set only in onAttachedToEngine, so this relies on the engine
     * attach having run first.
     */
    @Override
    public void onDetachedFromActivity() {
        MyLog.d("DravelioGlassesBlePlugin", "onDetachedFromActivity");
        connectionMethodHandler.onDetached();
    }

    /**
     * Configuration changes are ignored: onDetached is not called, and the permission is not
     * requested again on reattach.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    /**
     * The receiver is unregistered with the stored context before that context is cleared; the
     * reverse order would pass null.
     */
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MyLog.d("DravelioGlassesBlePlugin", "onDetachedFromEngine, appContext=" + MyLog.contextOf(context));
        // 取消广播监听
        BLEStateReceiver.unregister(context);

        context = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }
}
