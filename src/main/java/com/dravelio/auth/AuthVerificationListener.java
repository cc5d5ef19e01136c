/*
 * Logs the outcome reported for one distributed frame, tagged with the auth session number
 * captured when the frame was handed over; it changes no state.
 */
package com.dravelio.auth;

import com.android.mltcode.paycertification.call.VerificationListener;
import com.dravelio.glasses.util.BleLog;

class AuthVerificationListener implements VerificationListener {
    public final int session;

    public AuthVerificationListener(int session) {
        this.session = session;
    }

    @Override
    public void onError(int code) {
        BleLog.d("ASR_AUTH_FLOW PayCertificationApi onError: session=" + session + ", code=" + code);
    }

    @Override
    public void onSuccess() {
        BleLog.d("ASR_AUTH_FLOW PayCertificationApi onSuccess: session=" + session);
    }

    @Override
    public void onUnknown(int code) {
        BleLog.d("ASR_AUTH_FLOW PayCertificationApi onUnknown: session=" + session + ", code=" + code);
    }
}
