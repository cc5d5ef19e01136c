/*
 * Stand-in for the pay-certification SDK's reply wrapper (com.android.mltcode.paycertification
 * .entitys), read from JSON. Written from its callers only.
 */
package com.android.mltcode.paycertification.entitys;

public class WrapResult {
    public String data;
}
