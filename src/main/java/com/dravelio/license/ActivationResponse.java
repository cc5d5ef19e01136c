/*
 * Holds the parsed get-activation-code reply. ActivationCodeApi passes data to its callback only
 * when status is 0 and data is non-null.
 */
package com.dravelio.license;

/**
 * 激活码响应
 */
public class ActivationResponse {
    public int status;
    public ActivationData data;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public ActivationData getData() {
        return data;
    }

    public void setData(ActivationData data) {
        this.data = data;
    }

    /**
     * Payload of a successful reply. AuthCodeCallback reads its code and treats an empty code as a
     * failed activation, the same as a network error.
     */
    public static class ActivationData {
        public String code;
        public int type;
        public String serial;
        public String license;

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getSerial() {
            return serial;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public String getLicense() {
            return license;
        }

        public void setType(int type) {
            this.type = type;
        }

    }
}
