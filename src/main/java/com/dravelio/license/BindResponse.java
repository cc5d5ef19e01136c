/*
 * Holds the parsed bind-activation-code reply. As with ActivationResponse, ActivationCodeApi hands
 * data to onSuccess only when status is 0 and data is non-null.
 */
package com.dravelio.license;

/**
 * 绑定激活码响应
 */
public class BindResponse {
    /**
     * Any value other than 0 makes parseBindResponse return null, which reaches the caller as
     * "parse response failed".
     */
    public int status;
    public BindData data;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public BindData getData() {
        return data;
    }

    public void setData(BindData data) {
        this.data = data;
    }

    /**
     * Bind result for one device, handed to BindCodeCallback.onSuccess. In the AuthorizeCallback
     * flow it is only logged, and whether the bind succeeds has no effect on the license state.
     */
    public static class BindData {
        public String code;
        public String serial;
        public long expireTime;
        public String broadcast;
        public String licenseKey;
        public String mac;
        public String version;

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getCode() {
            return code;
        }

        public String getVersion() {
            return version;
        }

        public String getSerial() {
            return serial;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public String getBroadcast() {
            return broadcast;
        }

        public void setBroadcast(String broadcast) {
            this.broadcast = broadcast;
        }

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public String getLicenseKey() {
            return licenseKey;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMac() {
            return mac;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
