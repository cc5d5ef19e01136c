/*
 * Dispatches named calls from a method channel to a glasses Bluetooth connection and owns the
 * single connection state they share. The shared instance first gets a context from bindActivity,
 * then initialize() sets up the Bluetooth client, registers the BLE state receiver and starts a
 * delayed reconnect to the saved address. The calls checkBluetoothEnable, initialize, connect and
 * reconnect are handled before any connection check, and every other call needs a connected device
 * and a non-null connection. Connect and reconnect share the connecting flag so that only one
 * attempt runs, and both end in onConnectionEstablished, which stores the connection, saves the
 * address and hands the connection to every registered event handler; their pending work is kept
 * in subscriptions until onDetached clears it.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import android.content.Context;
import android.text.TextUtils;

import app.events.ListenerAdapter;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.ConnectionPreferences;
import com.dravelio.dravelio_glasses_ble_plugin.common.ErrorCode;
import com.dravelio.dravelio_glasses_ble_plugin.common.GsonUtils;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.BleClientHelper;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;
import com.dravelio.dravelio_glasses_ble_plugin.event.ConnEveChlRegister;
import com.dravelio.dravelio_glasses_ble_plugin.model.ConnectBean;
import com.dravelio.dravelio_glasses_ble_plugin.receiver.BLEStateReceiver;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionMethodHandler extends BaseChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Holds the pending connect and reconnect work added in connectDevice and reConnectDevice, so
     * onDetached can clear all of it in one place.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Set in bindActivity and null until then, which is why every read of the saved address checks
     * it for null first.
     */
    public ConnectionPreferences preferences;
    /**
     * Set only in onConnectionEstablished; the commands in the second switch of onMethodCall use
     * it, and they answer DEVICE_NOT_CONNECTED while it is null.
     */
    public CRPBleConnection connection;
    /**
     * Becomes true only after initialize() succeeds; later calls then return true without
     * registering the receiver or reconnecting again.
     */
    public boolean initialized = false;
    /**
     * True while a connect or reconnect attempt runs; set in connectDevice or reConnectDevice, and
     * cleared by ConnectResultConsumer, by ReconnectCallback.accept or by onDetached.
     */
    public final AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Static so the callback classes can reach it; set only by getInstance(register), and it must
     * be set before any connection completes, because onConnectionEstablished iterates its
     * defaultConnHandlerList.
     */
    public static ConnEveChlRegister connEveRegister;

    /**
     * The single eagerly created instance, which both getInstance overloads return.
     */
    public static final ConnectionMethodHandler instance = new ConnectionMethodHandler();

    public static ConnectionMethodHandler getInstance() {
        return instance;
    }

    /**
     * Replaces the shared register for every user of the instance, not only for this caller.
     */
    public static ConnectionMethodHandler getInstance(ConnEveChlRegister register) {
        connEveRegister = register;
        return instance;
    }

    @Override
    public void bindActivity(Context context) {
        super.bindActivity(context);
        // These preferences supply the saved device address that reconnect and reConnectDevice
        // read.
        this.preferences = ConnectionPreferences.getInstance(context);
        MyLog.d("ConnectionMethod", "bindActivity done, context=" + MyLog.contextOf(context) + ", isInitialized=" + initialized + ", savedAddress=" + (preferences == null ? "null" : preferences.getDeviceAddress()) + ", waiting initialize() to start BLE registration/reconnect");
    }

    /**
     * 初始化蓝牙客户端
     */
    public boolean initialize() {
        MyLog.d("ConnectionMethod", "initialize requested, context=" + MyLog.contextOf(context) + ", isInitialized=" + initialized + ", bleClientInitialized=" + BleClientHelper.isInitialized());
        // bindActivity must have run first, because the Bluetooth client and the receiver both
        // need the context.
        if (context == null) {
            MyLog.e("ConnectionMethod", "initialize failed: context is null");
            return false;
        }
        if (initialized) {
            MyLog.d("ConnectionMethod", "initialize skipped: already initialized");
            return true;
        }

        // If client setup fails, initialized stays false, so a later initialize() call can retry.
        if (!BleClientHelper.initialize(context)) {
            MyLog.e("ConnectionMethod", "initialize failed: BleClientHelper init failed");
            return false;
        } else {
            BLEStateReceiver.register(context.getApplicationContext());
        }

        // Set before the reconnect is scheduled; reConnectDevice only logs when it is skipped, so
        // the true returned here does not depend on it.
        initialized = true;
        MyLog.d("ConnectionMethod", "initialize success: BLEStateReceiver registered, appContext=" + MyLog.contextOf(context.getApplicationContext()) + ", start reconnect");
        reConnectDevice();
        return true;
    }

    /**
     * 清除重连订阅
     */
    public void onDetached() {
        MyLog.d("ConnectionMethod", "onDetached, clear reconnect subscriptions");
        subscriptions.clear();
        connecting.set(false);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MyLog.d("ConnectionMethod", "onMethodCall: " + call.method + ", context=" + MyLog.contextOf(context) + ", isInitialized=" + initialized + ", bleClientInitialized=" + BleClientHelper.isInitialized());
        // The first switch answers the calls that need no connection and gates all others; only
        // calls that pass both checks reach the second switch.
        switch (call.method) {
            case "checkBluetoothEnable":
                boolean bluetoothEnable = DeviceConnectHelper.getInstance().isBluetoothEnable(context);
                MyLog.d("ConnectionMethod", "checkBluetoothEnable : " + bluetoothEnable);
                result.success(bluetoothEnable);
                return;
            case "initialize":
                result.success(initialize());
                return;
            case "connect":
                String connectInfo = call.argument("connectInfo");
                MyLog.d("ConnectionMethod", "connect entrance, raw connectInfo=" + connectInfo);
                if (connectInfo == null) {
                    result.error(ErrorCode.MISSING_ARGUMENT, "connectInfo is null", null);
                    return;
                }
                // Only the address from the parsed JSON is used; a JSON null literal parses to
                // null and is rejected below.
                ConnectBean connectBean = GsonUtils.get().fromJson(connectInfo, ConnectBean.class);
                if (connectBean == null) {
                    result.error(ErrorCode.INVALID_ARGUMENT, "connectBean is null", null);
                    return;
                }
                connectDevice(connectBean.getAddress(), result);
                return;
            case "reconnect":
                // Works only once an address has been saved, as onConnectionEstablished does after
                // a successful connect.
                String savedAddress = this.preferences == null ? null : this.preferences.getDeviceAddress();
                MyLog.d("ConnectionMethod", "reconnect requested, savedAddress=" + savedAddress);
                if (TextUtils.isEmpty(savedAddress)) {
                    result.error(ErrorCode.INVALID_ARGUMENT, "No saved device address for reconnect", null);
                    return;
                }
                connectDevice(savedAddress, result);
                return;

            default:
                // A disconnected helper and a missing connection object both block the commands
                // below, since those commands call connection directly.
                if (DeviceConnectHelper.getInstance().isDisConnected()) {
                    result.error(ErrorCode.DEVICE_NOT_CONNECTED, "device not connected", null);
                    MyLog.w("ConnectionMethod", "device not connected");
                    return;
                }
                if (connection == null) {
                    result.error(ErrorCode.DEVICE_NOT_CONNECTED, "bleConnection is null", null);
                    MyLog.w("ConnectionMethod", "bleConnection is null");
                    return;
                }
                break;
        }

        switch (call.method) {
            case "disconnect":
                MyLog.d("ConnectionMethod", "disconnect requested");
                DeviceConnectHelper.getInstance().disconnect();
                result.success(true);
                break;


            case "syncTime":
                MyLog.d("ConnectionMethod", "syncTime is deprecated, device time has already been synced after connection");
                result.success(null);
                break;
            case "sendLanguage":
                // A missing language defaults to 0; byteValue keeps only the low 8 bits, so 300
                // would be sent as 44.
                Integer language = call.argument("language");
                if (language == null) {
                    language = 0;
                }
                MyLog.d("ConnectionMethod", "sendLanguage : " + language);
                connection.sendLanguage(language.byteValue());
                result.success(true);
                break;
            case "getLanguage":
                // Always answers the same fixed string; the device is not queried.
                result.success("中文");
                break;
            case "shutdown":

                // The reply comes from the device callback, not from here, so this case leaves
                // onMethodCall before the result is answered.
                CRPCommandCallback shutdownCallback = new CRPCommandCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        MyLog.w("ConnectionMethod", "shutdown: failure: " + errorCode);
                        result.error("SHUTDOWN_FAILED", "shutdown failed", errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.d("ConnectionMethod", "shutdown: success");
                        result.success(true);
                    }
                };
                connection.shutdown(shutdownCallback);
                break;
            case "reset":
                MyLog.d("ConnectionMethod", "reset");
                // Unlike shutdown and restart, the failure reply here carries no error code.
                connection.reset(new CRPCommandCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        MyLog.w("ConnectionMethod", "reset: failure: " + errorCode);
                        result.error("RESET_FAILURE", "reset failure", null);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.d("ConnectionMethod", "reset: success");
                        result.success(true);
                    }
                });
                break;
            case "restart":
                CRPCommandCallback restartCallback = new CRPCommandCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        MyLog.w("ConnectionMethod", "restart: failure: " + errorCode);
                        result.error("RESTART_FAILED", "restart failed", errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.d("ConnectionMethod", "restart: success");
                        result.success(true);
                    }
                };
                MyLog.d("ConnectionMethod", "restart");
                connection.restart(restartCallback);
                break;
            case "queryBattery":
                MyLog.d("ConnectionMethod", "queryBattery");
                // Replies true once the query is sent; the battery value is not returned through
                // this result.
                connection.queryBattery();
                result.success(true);
                break;
            case "queryDeviceVersion":
                Integer versionType = call.argument("versionType");
                if (versionType == null) {
                    result.error(ErrorCode.MISSING_ARGUMENT, "versionType is null", null);
                    return;
                }
                VersionInfo.VersionType type = null;
                // Only 1 and 2 map to a version type; for example, 3 is answered with
                // ARGUMENT_NOT_SUPPORT and no query is sent.
                switch (versionType) {
                    case 1:
                        type = VersionInfo.VersionType.VerFirmware;
                        break;
                    case 2:
                        type = VersionInfo.VersionType.VerFirmware1;
                        break;
                    default:
                        result.error("ARGUMENT_NOT_SUPPORT", "version type not support type:" + versionType, null);
                        return;
                }
                MyLog.d("ConnectionMethod", "queryDeviceVersion type:" + versionType);
                connection.queryDeviceVersion(type, new DeviceVersionCallback(result));
                break;
            default:
                // Reached by any name that neither switch matches, but only after the connection
                // checks pass, so while disconnected such a name gets DEVICE_NOT_CONNECTED
                // instead.
                result.notImplemented();
                break;
        }
    }

    /**
     * 连接设备
     *
     * @param address 设备地址
     * @param result  回调结果
     */
    public final void connectDevice(String address, MethodChannel.Result result) {
        MyLog.d("ConnectionMethod", "connectDevice requested, address=" + address + ", context=" + MyLog.contextOf(context) + ", isInitialized=" + initialized + ", bleClientInitialized=" + BleClientHelper.isInitialized() + ", isConnecting=" + connecting.get());
        // The checks fail the result with their own codes in this order: empty address, Bluetooth
        // off, already connected, then an attempt already running.
        if (TextUtils.isEmpty(address)) {
            result.error(ErrorCode.INVALID_ARGUMENT, "mac address is null", null);
            return;
        }
        if (!DeviceConnectHelper.getInstance().isBluetoothEnable(context)) {
            result.error("BLE_UN_ENABLE", "ble un enable", null);
            return;
        }
        if (DeviceConnectHelper.getInstance().isConnected()) {
            result.error("DEVICE_IS_CONNECTED", "device connected", null);
            return;
        }
        // compareAndSet lets only one caller start an attempt; ConnectResultConsumer clears the
        // flag on both success and error.
        if (!connecting.compareAndSet(false, true)) {
            MyLog.w("ConnectionMethod", "Connection already in progress, ignoring duplicate request");
            result.error("CONNECTION_IN_PROGRESS", "Connection already in progress", null);
            return;
        }
        Observable connectObservable = DeviceConnectHelper.getInstance().getConnectObservable(context, address);
        // Kind 0 selects the success branch of ConnectResultConsumer and kind 1 the error branch,
        // and both are bound to the same result.
        Consumer consumer = new ConnectResultConsumer(this, address, result, 0);
        Consumer errorConsumer = new ConnectResultConsumer(this, address, result, 1);
        Disposable subscription = connectObservable.subscribe(consumer, errorConsumer);
        // Added to subscriptions so that onDetached clears it along with any pending reconnect.
        this.subscriptions.add(subscription);
    }

    /**
     * Handle successful connection
     */
    public final void onConnectionEstablished(CRPBleConnection connection, String address) {
        this.connection = connection;
        // 保存设备地址
        if (preferences != null) {
            // The address saved here is what reconnect and reConnectDevice later read back as
            // savedAddress.
            preferences.saveConnectionInfo(address);
        }
        // 设置事件监听
        MyLog.d("ConnectionMethod", "setConnListener, handlerCount=" + (connEveRegister == null ? 0 : connEveRegister.defaultConnHandlerList.size()));
        // Every registered event handler receives the same connection object.
        for (BaseConnectionEventChannelHandler handler : connEveRegister.defaultConnHandlerList) {
            handler.setConnListener(connection);
        }
        MyLog.d("ConnectionMethod", "connect device success, address=" + address + ", connection=" + (connection == null ? "null" : connection.getClass().getSimpleName()));
    }

    /**
     * Quiet counterpart of connectDevice, called from initialize(): it only logs when it is
     * skipped, waits 3 seconds, then connects to the saved address with no result to answer.
     */
    public void reConnectDevice() {
        String savedAddress = this.preferences == null ? null : this.preferences.getDeviceAddress();
        MyLog.d("ConnectionMethod", "reConnectDevice requested, context=" + MyLog.contextOf(context) + ", savedAddress=" + savedAddress + ", isInitialized=" + initialized + ", bleClientInitialized=" + BleClientHelper.isInitialized() + ", isConnecting=" + connecting.get());
        if (!DeviceConnectHelper.getInstance().isBluetoothEnable(context)) {
            MyLog.w("ConnectionMethod", "ble is close，reConnectDevice failed");
            return;
        }
        if (DeviceConnectHelper.getInstance().isConnected()) {
            MyLog.w("ConnectionMethod", "device is connected，reConnectDevice failed");
            return;
        }

        if (TextUtils.isEmpty(savedAddress)) {
            MyLog.w("ConnectionMethod", "device mac address is null，reConnectDevice failed");
            return;
        }

        // Check if already connecting
        if (connecting.get()) {
            MyLog.w("ConnectionMethod", "Connection already in progress, reConnectDevice skipped");
            return;
        }

        // Set connecting flag
        connecting.set(true);
        MyLog.d("ConnectionMethod", "reConnectDevice scheduling reconnect after 3 seconds, address=" + savedAddress);

        // Delay the connection by 3 seconds
        // The ReconnectCallback passed here provides, through apply, the connect source for the
        // saved address once the 3-second timer fires.
        Observable delayedConnect = Observable.timer(3L, TimeUnit.SECONDS, Schedulers.computation())
                .flatMap(new ReconnectCallback(this, savedAddress));
        // A second ReconnectCallback receives the connection through accept and finishes the same
        // way as a manual connect, minus the result reply.
        Consumer consumer = new ReconnectCallback(this, savedAddress);

        ListenerAdapter errorConsumer = new ListenerAdapter(this);
        Disposable subscription = delayedConnect.subscribe(consumer, errorConsumer);
        this.subscriptions.add(subscription);
    }
}
