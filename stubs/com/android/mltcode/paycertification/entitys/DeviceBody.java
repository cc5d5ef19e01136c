/*
 * Stand-in for the pay-certification SDK's device body (com.android.mltcode.paycertification
 * .entitys), read from JSON. Written from its callers only.
 */
package com.android.mltcode.paycertification.entitys;

public class DeviceBody {
    public String deviceId;
}
