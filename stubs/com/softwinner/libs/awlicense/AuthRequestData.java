/*
 * Stand-in for the AllWinner licence library's authorization request
 * (com.softwinner.libs.awlicense): the signed JSON body and its signature header, or a failure.
 * Written from its callers only.
 */
package com.softwinner.libs.awlicense;

public class AuthRequestData {
    private final boolean success;
    private final String json;
    private final String signature;

    public AuthRequestData(boolean success, String json, String signature) {
        this.success = success;
        this.json = json;
        this.signature = signature;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
