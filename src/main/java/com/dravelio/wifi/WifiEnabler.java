/*
 * Tracks one Wi-Fi enable attempt as a singleton and turns its outcomes into calls on the change
 * and error listeners. Callers set type and attempt, then startTimeout arms a 30-second timer
 * whose expiry feeds state 2 into handleWifiState. handleWifiState is the common exit: it drops
 * late results using HeartRateManager.isStarted and the WifiConnectionManager generation, cancels
 * the timer, releases HeartRateManager and notifies the change listener. onEnableFailed maps
 * failure codes to states before that exit, while abandonEnable and reportAbandon report an
 * abandoned attempt without touching WifiConnectionManager.
 */
package com.dravelio.wifi;

import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;
import com.dravelio.glasses.conn.listener.CRPWifiErrorListener;
import com.dravelio.glasses.conn.type.CRPWifiType;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.heartbeat.HeartRateManager;

import java.util.Timer;
import java.util.TimerTask;

import format.LogFormatter;

/**
 * Wi-Fi 开启提交器。
 * <p>向外通知 Wi-Fi 开启的状态与错误。</p>
 */
public class WifiEnabler {
    /** 当前等待提交的 Wi-Fi 类型，可能为空表示暂未设置。 */
    public CRPWifiType type;
    /** 回调监听器，为空时不会触发回调通知。 */
    public CRPWifiChangeListener changeListener;
    public CRPWifiErrorListener errorListener;

    /** 提交尝试序号。 */
    public volatile int attempt;
    /** 提交超时计时器。 */
    public Timer timeoutTimer;
    /**
     * Sent to the error listener by reportAbandon, together with state 5 on the change listener.
     */
    public static final int ERROR_ABANDONED = -3;

    /**
     * Wi-Fi 开启提交静态内部类单例实例。
     */
    public static class InstanceHolder {
        public static final WifiEnabler INSTANCE;

        static {
            WifiEnabler enabler = new WifiEnabler();
            // attempt is compared with WifiConnectionManager.isCurrentGeneration in
            // handleWifiState, and it is volatile because the timeout reads it from the Timer
            // thread.
            enabler.attempt = -1;
            INSTANCE = enabler;
        }
    }

    public static WifiEnabler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 设置 Wi-Fi 状态回调。
     *
     * @param changeListener 状态回调，传入空时将不再回调。
     */
    public void setWifiChangeListener(CRPWifiChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 开始监听提交超时，超时后视为提交失败。
     */
    public void startTimeout() {
        if (timeoutTimer != null) {
            cancelTimeout();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BleLog.e("开启 Wi-Fi 超时");
                // Runs on the Timer thread, so any listener callback caused by this timeout
                // arrives on that thread.
                handleWifiState(2);
            }
        }, 30 * 1000L);
    }

    /**
     * 取消提交超时定时器，避免重复通知。
     */
    public void cancelTimeout() {
        if (timeoutTimer != null) {
            // Timer.cancel does not stop a task that is already running; nulling the field lets
            // later calls skip this block.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public void setWifiErrorListener(CRPWifiErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 处理提交失败并同步向对外监听器通知。
     *
     * @param errorCode 提交失败错误码。
     */
    public void failEnable(int errorCode) {
        onEnableFailed(errorCode, "");
    }

    public void setWifiType(CRPWifiType type) {
        this.type = type;
    }

    /**
     * 通知 live 场景的推流地址。
     *
     * <p>若当前 {@link #type} 不是 LIVE 或 {@link #changeListener} 为空，则忽略。</p>
     *
     * @param url  推流地址
     */
    public void notifyLiveUrl(String url) {
        if (changeListener != null && type == CRPWifiType.LIVE) {
            changeListener.onLiveUrlChanged(url);
        }
    }

    public void setTransportGeneration(int attempt) {
        this.attempt = attempt;
    }

    public boolean abandonEnable(String reason) {
        // Read before release, so the result says whether work was running before this call; when
        // it is false, no listener is told anything.
        boolean hadActiveWork = HeartRateManager.getInstance().isStarted();
        cancelTimeout();
        HeartRateManager.getInstance().release(false);
        reportAbandon(hadActiveWork, reason);
        return hadActiveWork;
    }

    /**
     * 处理可用链路的最终 Wi-Fi 状态。
     *
     * @param state 对外的 Wi-Fi 状态。
     */
    public void handleWifiState(int state) {
        boolean hadActiveWork = HeartRateManager.getInstance().isStarted();
        // A result is dropped only when HeartRateManager is not started and attempt is no longer
        // current, so a stale timeout still proceeds while HeartRateManager reports started.
        if (!hadActiveWork && !WifiConnectionManager.isCurrentGeneration(attempt)) {
            BleLog.w(LogFormatter.build(state, "drop late wifi state ", ", attempt = ").append(attempt).toString());
            return;
        }
        getInstance().cancelTimeout();
        // Releases with true only for state 0, unlike abandonEnable, which always passes false.
        HeartRateManager.getInstance().release(state == 0);
        if (state != 0) {
            // Only the current generation clears WifiConnectionManager's committed state; a stale
            // attempt just logs, yet the change listener below is still called.
            if (WifiConnectionManager.isCurrentGeneration(attempt)) {
                WifiConnectionManager.clearCommitted();
            } else {
                BleLog.w(LogFormatter.build(state, "ignore stale wifi state ", ", attempt = ").append(attempt).toString());
            }
        }
        if (changeListener != null) {
            changeListener.onWifiStateChange(type, state);
        }
    }

    public void reportAbandon(boolean hadActiveWork, String reason) {
        if (!hadActiveWork) {
            return;
        }
        BleLog.w("Wi-Fi 开启尝试作废, type: " + type + ", reason: " + reason);
        if (errorListener != null) {
            errorListener.onWifiEnableFailed(type, ERROR_ABANDONED, reason);
        }
        if (changeListener != null) {
            changeListener.onWifiStateChange(type, 5);
        }
    }

    /**
     * 处理提交失败并同步向对外监听器通知。
     *
     * @param code 提交失败错误码。
     * @param msg 提交失败描述。
     */
    public void onEnableFailed(int code, String msg) {
        // The error listener hears the raw code first; the mapped state then goes through
        // handleWifiState, which may drop it as late.
        BleLog.e("Wi-Fi 开启失败, code: " + code + ", msg: " + msg);
        if (errorListener != null) {
            errorListener.onWifiEnableFailed(type, code, msg);
        }
        int state;
        // Example: code 9 gives state 3, code -1 gives state 2, and an unlisted code such as 7
        // gives state 5.
        switch (code) {
            case 8:
                state = 1;
                break;
            case 9:
                state = 3;
                break;
            case 3:
                state = 4;
                break;
            case -1:
                state = 2;
                break;
            default:
                state = 5;
                break;
        }
        handleWifiState(state);
    }

    /**
     * Reaches the error listener only, and uses the given type rather than the field; no state
     * change, timer or HeartRateManager call follows.
     */
    public void reportError(CRPWifiType type, int code, String msg) {
        BleLog.w("Wi-Fi 开启过程出错, type: " + type + ", code: " + code + ", msg: " + msg);
        if (errorListener != null) {
            errorListener.onWifiEnableFailed(type, code, msg);
        }
    }

    public void onConnectResult(boolean connectSta) {
        if (changeListener != null) {
            changeListener.onWifiConnectionStateChanged(connectSta);
        }
    }
}
