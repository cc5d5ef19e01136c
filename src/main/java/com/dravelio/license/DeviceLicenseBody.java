/*
 * Carries the device license that bindActivationCode serializes with JsonUtils as its JSON request
 * body.
 */
package com.dravelio.license;

public class DeviceLicenseBody {
    public String deviceLicense;

    public String getDeviceLicense() {
        return deviceLicense;
    }

    public void setDeviceLicense(String deviceLicense) {
        this.deviceLicense = deviceLicense;
    }
}
