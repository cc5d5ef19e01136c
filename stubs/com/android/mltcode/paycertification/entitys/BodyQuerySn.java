/*
 * Stand-in for the pay-certification SDK's device-query body (com.android.mltcode.paycertification
 * .entitys), sent as JSON. Its callers set no field, so it carries none.
 */
package com.android.mltcode.paycertification.entitys;

public class BodyQuerySn {
}
