/*
 * Stand-in for the AllWinner licence library (com.softwinner.libs.awlicense, a native library whose
 * signing and licence keys live in its native code). This stand-in holds no key: it cannot sign an
 * authorization request, so every request fails, and it cannot read a licence out of an
 * authorization reply, so every reply gives no licence. Written from its callers only.
 */
package com.softwinner.libs.awlicense;

import android.util.Log;

public class AwLicenseJni {
    public static final AwLicenseJni INSTANCE = new AwLicenseJni();

    private static final String TAG = "AwLicenseJni";

    private AwLicenseJni() {
    }

    /** Signing needs the library's key, which is not here: the request is refused. */
    public AuthRequestData generateAuthData(int type, String authCode, String deviceId) {
        Log.w(TAG, "generateAuthData(type=" + type + "): no signing key, request refused");
        return new AuthRequestData(false, null, null);
    }

    /** Reading a licence needs the library's key, which is not here: no licence. */
    public String parseAuthResponse(String body) {
        Log.w(TAG, "parseAuthResponse: no key, no licence");
        return "";
    }
}
