/*
 * Flattens one device scan result into a plain bean, or builds the marker that ends a scan. For
 * the end marker, convert keeps only the platform and fills in an empty address and name, RSSI -1
 * and an empty record. Otherwise it copies the address, RSSI and advertising record from the
 * scanned device and picks a display name. The setters and the no-arg constructor let a bean be
 * filled in field by field instead.
 */
package com.dravelio.dravelio_glasses_ble_plugin.model;

import com.dravelio.glasses.scan.bean.CRPScanDevice;

/**
 * 单次扫描的设备信息
 */
public class ScanDeviceBean {
    // 是否扫描完成
    private boolean isCompleted;
    private String address;
    private String name;
    // 最接近的设备值越大 RSSI信号强度（Received Signal Strength Indication，单位dBm，值域为负数）
    private int mRssi;
    // 广播包数据
    private byte[] mScanRecord;

    private int platform;

    public ScanDeviceBean() {
    }

    /**
     * Passing null here makes the name come from the Bluetooth device itself.
     */
    public static ScanDeviceBean convert(boolean isCompleted, CRPScanDevice scanDevice, int platform) {
        return convert(isCompleted, scanDevice, platform, null);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getPlatform() {
        return platform;
    }

    public int getmRssi() {
        return mRssi;
    }

    public byte[] getmScanRecord() {
        return mScanRecord;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setmRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public void setmScanRecord(byte[] mScanRecord) {
        this.mScanRecord = mScanRecord;
    }

    public ScanDeviceBean(boolean isCompleted, String address, String name, int mRssi, byte[] mScanRecord,
                          int platform) {
        this.isCompleted = isCompleted;
        this.address = address;
        this.name = name;
        this.mRssi = mRssi;
        // The array reference is kept as given, so later changes to the caller's array show
        // through here.
        this.mScanRecord = mScanRecord;
        this.platform = platform;
    }

    public static ScanDeviceBean convert(boolean isCompleted, CRPScanDevice scanDevice, int platform,
                                        String resolvedName) {
        if (isCompleted) {
            // scanDevice is not read on this branch, so it may be null when isCompleted is true.
            return new ScanDeviceBean(true, "", "", -1, new byte[0], platform);
        }
        String defaultName = scanDevice.getDevice().getName();
        // An empty or null resolvedName falls back to the device name, e.g. resolvedName "" with
        // device name "G1" gives "G1"; if both are null, the name becomes "" on the next line.
        String safeName = resolvedName == null || resolvedName.isEmpty() ? defaultName : resolvedName;
        return new ScanDeviceBean(false, scanDevice.getDevice().getAddress(),
                safeName == null ? "" : safeName, scanDevice.getRssi(),
                scanDevice.getScanRecord(), platform);
    }
}
