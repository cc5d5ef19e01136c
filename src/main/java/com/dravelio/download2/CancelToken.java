/*
 * Lets callers abort a bound call and wake waiting threads. cancel sets the flag, cancels the
 * stored call and notifies waiters. Every method synchronizes on the token, so a cancel racing
 * with setCall is caught by one side or the other.
 */
package com.dravelio.download2;

import okhttp3.Call;

/**
 * 取消令牌。
 *
 * <p>用于在请求或下载运行期间中止 okhttp 管理的阻塞操作（连接、读取）。
 * 调用 {@link #cancel()} 后，已绑定的请求会被立即取消。
 */
public class CancelToken {

    /**
     * Holds only the latest call, which setCall replaces.
     */
    public Call call;
    public boolean cancelled;

    public synchronized void setCall(Call call) {
        this.call = call;
        // 取消可能发生在 call 建立之前（竞态），此时立即把取消传播下去
        if (cancelled && call != null) {
            call.cancel();
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
        // 唤醒所有通过 waitFor 等待的线程
        notifyAll();
    }

    /**
     * 带取消感知的等待：最多阻塞 {@code timeoutMs} 毫秒，
     * 期间一旦被 {@link #cancel()} 立即返回。
     *
     * @return true 表示等待结束时仍未取消；false 表示已取消 / 被中断
     */
    public synchronized boolean waitFor(long timeoutMs) {
        if (cancelled) {
            return false;
        }
        try {
            // wait can return on any notify or a spurious wakeup, so the result reports the flag,
            // not that timeoutMs has elapsed.
            wait(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return !cancelled;
    }
}
