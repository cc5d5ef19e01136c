/*
 * Immutable result of a firmware update check: version string, download URL, md5, OTA type,
 * firmware type and an upgrade flag, all fixed by the constructor. The two int type fields are
 * meant to hold the OTA_TYPE_ and FIRMWARE_TYPE_ constants, but the constructor accepts any int
 * without checking.
 */
package com.dravelio.glasses.conn.bean;

public class CRPNewFirmwareVersionInfo {
    /**
     * 杰理固件
     */
    public static final int FIRMWARE_TYPE_JIELI = 1;

    /**
     * 全志固件
     */
    public static final int FIRMWARE_TYPE_ALLWINNER = 2;

    /**
     * 关闭弹窗
     */
    public static final int OTA_TYPE_CLOSE_POPUP = 1;

    /**
     * 强制更新
     */
    public static final int OTA_TYPE_FORCE = 2;

    /**
     * 显示升级进度
     */
    public static final int OTA_TYPE_PROGRESS = 3;

    /**
     * 显示小红点
     */
    public static final int OTA_TYPE_RED_POINT = 4;

    /**
     * 新版本号字符串
     */
    public final String newVersion;
    /**
     * 固件下载地址
     */
    public final String fileUrl;
    /**
     * 升级类型，见 OTA_TYPE_ 常量
     */
    public final int otaType;
    /**
     * 固件类型，见 FIRMWARE_TYPE_ 常量
     */
    public final int firmwareType;
    /**
     * 是否有升级
     */
    public final boolean hasUpgrade;

    /**
     * 升级文件 md5 校验值
     */
    public final String md5;

    /**
     * Argument order differs from field order: md5 comes third, before otaType and firmwareType,
     * so positional calls must follow this signature rather than the field list.
     */
    public CRPNewFirmwareVersionInfo(String newVersion, String fileUrl, String md5, int otaType, int firmwareType, boolean hasUpgrade) {
        this.newVersion = newVersion;
        this.fileUrl = fileUrl;
        this.md5 = md5;
        this.otaType = otaType;
        this.firmwareType = firmwareType;
        this.hasUpgrade = hasUpgrade;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFirmwareType() {
        return firmwareType;
    }

    public String getMd5() {
        return md5;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getOtaType() {
        return otaType;
    }

    public boolean isHas_upgrade() {
        return hasUpgrade;
    }

    /**
     * md5 is left out of this text, and the upgrade flag is printed under the label has_upgrade.
     */
    @Override
    public String toString() {
        return "CRPNewFirmwareVersionInfo{" +
                "newVersion='" + newVersion + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", otaType=" + otaType +
                ", firmwareType=" + firmwareType +
                ", has_upgrade=" + hasUpgrade +
                '}';
    }
}
