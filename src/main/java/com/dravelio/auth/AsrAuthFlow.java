/*
 * Runs an authentication exchange through PayCertificationApi. startAuth opens a new numbered
 * session and initializes the API with a writer that queues each outgoing frame on PacketWriter as
 * a voice message. distributeData passes each incoming frame to the API with a listener tagged
 * with the current session number. sessionId and frameCount are shared by both paths under the
 * instance lock and are only used for logging.
 */
package com.dravelio.auth;

import com.android.mltcode.paycertificationapi.IWrite;
import com.android.mltcode.paycertificationapi.PayCertificationApi;
import com.dravelio.command.PacketWriter;
import com.dravelio.app.AppContext;
import com.dravelio.util.ByteUtils2;
import com.dravelio.glasses.util.BleLog;

import java.util.concurrent.atomic.AtomicInteger;

public class AsrAuthFlow {
    public int sessionId;
    public int frameCount;

    public void distributeData(byte[] data) {
        int mySessionId;
        int myFrame;
        synchronized (this) {
            mySessionId = sessionId;
        }
        synchronized (this) {
            myFrame = ++frameCount;
        }
        BleLog.d("ASR_AUTH_FLOW PayCertificationApi onAuthDistribution: session=" + mySessionId
                + ", frame=" + myFrame
                + ", len=" + ((data == null) ? 0 : data.length)
                + ", data=" + ByteUtils2.toLogString(data));
        PayCertificationApi.distributionData(data, new AuthVerificationListener(mySessionId));
    }

    public void startAuth() {
        final int session;
        synchronized (this) {
            // Bumping the session and resetting frameCount together keeps frame numbers per
            // session. For example, after a second startAuth, logs show session=2 and the next
            // incoming frame as frame=1.
            sessionId = sessionId + 1;
            session = sessionId;
            frameCount = 0;
        }

        // Outgoing frames get their own counter per init call, starting at 1, separate from
        // frameCount for incoming frames.
        AtomicInteger frameCounter = new AtomicInteger();
        BleLog.d("ASR_AUTH_FLOW startAuth session=" + session
                + ", deviceName=" + AppContext.getDeviceName());
        PayCertificationApi.init(AppContext.getContext(), AppContext.getDeviceName(), new IWrite() {
            @Override
            public boolean onWrite(byte[] data) {
                int frame = frameCounter.incrementAndGet();
                BleLog.d("ASR_AUTH_FLOW PayCertificationApi init: session=" + session
                        + ", frame=" + frame
                        + ", len=" + ((data == null) ? 0 : data.length)
                        + ", data=" + ByteUtils2.toLogString(data));
                BleLog.d("ASR_AUTH_FLOW enqueue ASR auth frame: session=" + session
                        + ", len=" + ((data == null) ? 0 : data.length)
                        + ", data=" + ByteUtils2.toLogString(data));
                PacketWriter.getInstance().enqueueVoiceMessage(data);
                return true;
            }
        });

    }

    public static AsrAuthFlow getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * INSTANCE is created the first time getInstance touches this holder, under the JVM's
     * class-initialization guarantee.
     */
    public static class InstanceHolder {
        public static final AsrAuthFlow INSTANCE = new AsrAuthFlow();
    }


}
