/*
 * Turns device settings and queries into framed packets through PacketBuilder, grouped by modules
 * 1 through 4. Many ops serve two roles: the header-only form reads a setting and the same op with
 * a protobuf payload writes it, as with tone volume on op 21, auto shutdown on op 34 or wear check
 * on op 19. Builders that validate input log and return null on failure, so callers must check
 * before sending. Wifi packets take their payload from the WifiInfoProvider singleton.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.AiMemoryReminderList;
import com.dravelio.glasses.conn.protos.AiMemoryReminderReply;
import com.dravelio.glasses.conn.protos.AiReplyMode;
import com.dravelio.glasses.conn.protos.AppBleName;
import com.dravelio.glasses.conn.protos.AppErrorCode;
import com.dravelio.glasses.conn.protos.AutomaticShutdownTime;
import com.dravelio.glasses.conn.protos.FileDelete;
import com.dravelio.glasses.conn.protos.HeartBeatPacket;
import com.dravelio.glasses.conn.protos.OTAPackageInfo;
import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import com.dravelio.glasses.conn.protos.StaLiveMode;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;
import com.dravelio.glasses.conn.protos.WearCheck;
import com.dravelio.glasses.conn.type.CRPWifiType;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.wifi.WifiInfoProvider;

import java.io.File;

/**
 * Device control command builders (Module 1/2/3/4).
 */
public class DeviceCommands {

    /** Module 1, op 7. */
    public static byte[] buildDeviceIdQuery() {
        // Module 1 ops 7, 1, 4, 9 and 11 are header-only reads, so each packet is exactly six
        // bytes.
        return PacketBuilder.buildPacket(1, 7);
    }

    /** Module 1, op 1. */
    public static byte[] buildBatteryQuery() {
        return PacketBuilder.buildPacket(1, 1);
    }

    /** Module 1, op 4. */
    public static byte[] buildMediaFileCountQuery() {
        return PacketBuilder.buildPacket(1, 4);
    }

    /** Module 1, op 9. */
    public static byte[] buildRunningStatusQuery() {
        return PacketBuilder.buildPacket(1, 9);
    }

    /** Module 1, op 11. */
    public static byte[] buildOpticalFunctionInfoQuery() {
        return PacketBuilder.buildPacket(1, 11);
    }

    /** Module 1, op 0, payload {@code VersionInfo}. */
    public static byte[] buildVersionQuery(VersionInfo.VersionType versionType) {
        // The TpVersion field is always sent as 0; only the version type comes from the caller.
        byte[] payload = VersionInfo.newBuilder()
                .setType(versionType)
                .setTpVersion(0)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(1, 0, payload);
    }

    /** Module 2, op 22. */
    public static byte[] buildVideoDirectionQuery() {
        return PacketBuilder.buildPacket(2, 22);
    }

    /** Module 2, op 20. */
    public static byte[] buildWearStateQuery() {
        return PacketBuilder.buildPacket(2, 20);
    }

    /** Module 2, op 12. */
    public static byte[] buildVideoConfigQuery() {
        // Shares module 2, op 12 with buildVideoConfig; this form carries no payload.
        return PacketBuilder.buildPacket(2, 12);
    }

    /** Module 2, op 16. */
    public static byte[] buildRemoveBond() {
        return PacketBuilder.buildPacket(2, 16);
    }

    /** Module 2, op 22, payload {@code VideoDirection}. */
    public static byte[] buildVideoDirection(boolean isVertical) {
        VideoDirection.VideoType videoType = isVertical
                ? VideoDirection.VideoType.Vertical
                : VideoDirection.VideoType.Horizontal;
        byte[] payload = VideoDirection.newBuilder()
                .setType(videoType)
                .build()
                .toByteArray();
        // Op 22 with a VideoDirection payload, sharing the op with the header-only
        // buildVideoDirectionQuery; true selects Vertical and false Horizontal.
        return PacketBuilder.buildPacketWithPayload(2, 22, payload);
    }

    /** Module 2, op 27. */
    public static byte[] buildStorageInfoQuery() {
        return PacketBuilder.buildPacket(2, 27);
    }

    /** Module 2, op 21. */
    public static byte[] buildGetToneVolume() {
        return PacketBuilder.buildPacket(2, 21);
    }

    /** Module 2, op 21, payload {@code SetToneVolume}. */
    public static byte[] buildSetToneVolume(int volume) {
        byte[] payload = SetToneVolume.newBuilder()
                .setVolume(volume)
                .build()
                .toByteArray();
        // Volume is passed through without range checking; the header-only read is
        // buildGetToneVolume.
        return PacketBuilder.buildPacketWithPayload(2, 21, payload);
    }

    /** Module 2, op 34. */
    public static byte[] buildAutoShutdownQuery() {
        // Read form of op 34; buildSetAutoShutdown sends the minutes on the same op.
        return PacketBuilder.buildPacket(2, 34);
    }


    /** Wifi control packet with default settings; module/op chosen by {@link CRPWifiType}. */
    public static byte[] buildWifiStart(CRPWifiType appType) {
        // The module and op follow the app type: FILE goes to module 4, op 1, LIVE to module 2, op
        // 13, and any other value, null included, to module 4, op 8. The payload is the provider's
        // default WifiCtrl and does not depend on the type.
        byte[] payload = WifiInfoProvider.getInstance().buildDefaultWifiCtrl().toByteArray();
        int module;
        int op;
        if (appType == CRPWifiType.FILE) {
            module = 4;
            op = 1;
        } else if (appType == CRPWifiType.LIVE) {
            module = 2;
            op = 13;
        } else {
            module = 4;
            op = 8;
        }
        return PacketBuilder.buildPacketWithPayload(module, op, payload);
    }

    /** Wifi control packet with SSID/password; module/op chosen by {@link CRPWifiType}. */
    public static byte[] buildWifiConnect(CRPWifiType appType, String ssid, String psw) {
        // Repeats the type-to-route mapping of buildWifiStart; the two mappings are written out
        // separately and must be kept in step by hand. Only the payload differs, being built from
        // the given SSID and password.
        byte[] payload = WifiInfoProvider.getInstance().buildWifiCtrl(ssid, psw).toByteArray();
        int module;
        int op;
        if (appType == CRPWifiType.FILE) {
            module = 4;
            op = 1;
        } else if (appType == CRPWifiType.LIVE) {
            module = 2;
            op = 13;
        } else {
            module = 4;
            op = 8;
        }
        return PacketBuilder.buildPacketWithPayload(module, op, payload);
    }

    /** Module 2, op 38. */
    public static byte[] buildGetAiButtonMode() {
        return PacketBuilder.buildPacket(2, 38);
    }

    /** Module 2, op 18, payload {@code AppBleName}. */
    public static byte[] buildSetBleName(String bleName) {
        byte[] payload = AppBleName.newBuilder()
                .setName(bleName)
                .build()
                .toByteArray();
        // The name is serialized as given; a null name would make the protobuf setter throw.
        return PacketBuilder.buildPacketWithPayload(2, 18, payload);
    }

    public static byte[] buildSetAutoShutdown(int minutes) {
        // The minutes go unchecked into an AutomaticShutdownTime message.
        byte[] payload = AutomaticShutdownTime.newBuilder()
                .setMinutes(minutes)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 34, payload);
    }

    /**
     * Module 2, op 36, raw payload {@code [0x08, action]}.
     *
     * @param action valid range 0-5; returns null otherwise.
     */
    public static byte[] buildMusicCtrl(int action) {
        // Out-of-range actions are logged and yield null instead of a packet; an action in range
        // fits one byte, so the cast loses nothing.
        if (action < 0 || action > 5) {
            BleLog.e("sendMusicCtrlCmd invalid action=" + action + ", valid range=0-5");
            return null;
        }
        // The payload is two raw bytes, the fixed 0x08 followed by the action, built by hand
        // instead of from a message class.
        return PacketBuilder.buildPacketWithPayload(2, 36, new byte[]{0x08, (byte) action});
    }

    /**
     * Module 2, op 12, payload {@code VideoConfig}.
     */
    public static byte[] buildVideoConfig(VideoConfig videoConfig) {
        return PacketBuilder.buildPacketWithPayload(2, 12, videoConfig.toByteArray());
    }

    /** Module 3, op 0. */
    public static byte[] buildGetFileList() {
        // Module 3, op 0 is shared with AudioCommands.buildAudioAction, which differs only by
        // carrying an AudioCtrl payload.
        return PacketBuilder.buildPacket(3, 0);
    }

    /** Module 3, op 14. */
    public static byte[] buildGetOtaInfo() {
        return PacketBuilder.buildPacket(3, 14);
    }

    /** Module 3, op 1. */
    public static byte[] buildGetStorage() {
        return PacketBuilder.buildPacket(3, 1);
    }

    /** Module 4, op 5, payload {@code OTAPackageInfo}. */
    public static byte[] buildOtaPackage(String packetName, File file) {
        // The size comes from File.length, which is 0 for a missing file, narrowed to int. The
        // path is the given name, not the file's own path, and the type and CRC are fixed.
        byte[] payload = OTAPackageInfo.newBuilder()
                .setType(OTAPackageInfo.PackageType.TypeFirmware1)
                .setPath(packetName)
                .setSize((int) file.length())
                .setCrc(0)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(4, 5, payload);
    }

    /** Module 4, op 3. */
    public static byte[] buildDeleteAllFiles() {
        // Both delete builders share module 4, op 3; the DeleteType field chooses between removing
        // everything and removing the single named file.
        FileDelete fileDelete = FileDelete.newBuilder().setType(FileDelete.DeleteType.TypeAll).build();
        byte[] payload = fileDelete.toByteArray();
        return PacketBuilder.buildPacketWithPayload(4, 3, payload);
    }

    /** Module 4, op 3. */
    public static byte[] buildDeleteFileByName(String fileName) {
        // A null name would make the protobuf setter throw before any packet is built.
        FileDelete fileDelete = FileDelete.newBuilder().setType(FileDelete.DeleteType.TypeByName)
                .setName(fileName)
                .build();
        byte[] payload = fileDelete.toByteArray();
        return PacketBuilder.buildPacketWithPayload(4, 3, payload);
    }

    /** Module 4, op 2. */
    public static byte[] buildWifiDisable() {
        return PacketBuilder.buildPacket(4, 2);
    }

    public static byte[] buildRawCommand(byte opcode) {
        // Sends any module 2 op as a header-only packet; a negative opcode byte widens to an int
        // and is cast back to the same byte in the header.
        return PacketBuilder.buildPacket(2, opcode);
    }

    /** Module 1, op 10, payload {@code HeartBeatPacket}. */
    public static byte[] buildHeartBeat(HeartBeatPacket heartBeatPacket) {
        return PacketBuilder.buildPacketWithPayload(1, 10, heartBeatPacket.toByteArray());
    }

    /** Module 1, op 8, payload {@code AppErrorCode}. */
    public static byte[] buildErrorReport(AppErrorCode.ErrorCode errorCode) {
        return PacketBuilder.buildPacketWithPayload(1, 8,
                AppErrorCode.newBuilder().setType(errorCode).build().toByteArray());
    }

    /** Module 2, op 38, payload {@code AiButtonMode}. */
    public static byte[] buildAiButtonMode(int mode) {
        // Write form of op 38, whose header-only read is buildGetAiButtonMode; the mode is passed
        // through unchecked.
        byte[] payload = AiButtonMode.newBuilder().setMode(mode).build().toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 38, payload);
    }

    /** Module 2, op 29, payload {@code AiReplyMode}. */
    public static byte[] buildAiReplyMode(boolean state) {
        byte[] payload = AiReplyMode.newBuilder().setState(state).build().toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 29, payload);
    }

    /** Module 2, op 28. */
    public static byte[] buildStaLiveStop() {
        return PacketBuilder.buildPacket(2, 28);
    }

    /** Module 2, op 28, payload {@code StaLiveMode}. */
    public static byte[] buildStaLive(StaLiveMode staLive) {
        // Write form of op 28, paired with buildStaLiveStop; the message is serialized as given,
        // so it must be non-null.
        return PacketBuilder.buildPacketWithPayload(2, 28, staLive.toByteArray());
    }

    /** Module 2, op 31. */
    public static byte[] buildSlaveLicenseQuery() {
        return PacketBuilder.buildPacket(2, 31);
    }

    /** Module 2, op 31, payload {@code SlaveLicense}. */
    public static byte[] buildSlaveLicense(SlaveLicense slaveLicense) {
        return PacketBuilder.buildPacketWithPayload(2, 31, slaveLicense.toByteArray());
    }

    /** Module 2, op 32, payload {@code AiMemoryReminderList}. */
    public static byte[] buildAiMemoryReminderList(AiMemoryReminderList reminderList) {
        // The reminder list is serialized as given, without the checks applied to replies.
        return PacketBuilder.buildPacketWithPayload(2, 32, reminderList.toByteArray());
    }

    /** Module 2, op 33, payload {@code AiMemoryReminderReply}. */
    public static byte[] buildAiMemoryReminderReply(AiMemoryReminderReply reminderReply) {
        // Three checks guard the reply: a null reply, an unset result and a result outside 0-1
        // each log an error and return null. A valid reply is serialized unchanged.
        if (reminderReply == null) {
            BleLog.e("sendAiMemoryReminderReplyCmd reply is null");
            return null;
        }
        if (!reminderReply.hasResult()) {
            BleLog.e("sendAiMemoryReminderReplyCmd result is not set");
            return null;
        }
        int result = reminderReply.getResult();
        if (result < 0 || result > 1) {
            BleLog.e("sendAiMemoryReminderReplyCmd invalid result=" + result);
            return null;
        }
        return PacketBuilder.buildPacketWithPayload(2, 33, reminderReply.toByteArray());
    }

    /** Module 2, op 17. */
    public static byte[] buildVoiceWakeUpQuery() {
        return PacketBuilder.buildPacket(2, 17);
    }

    /** Module 2, op 17, payload {@code VoiceWakeUp}. */
    public static byte[] buildVoiceWakeUp(boolean isOn) {
        // The boolean picks TypeOn or TypeOff; op 17 without a payload is the query.
        byte[] payload = VoiceWakeUp.newBuilder()
                .setType(isOn ? VoiceWakeUp.CtrlType.TypeOn : VoiceWakeUp.CtrlType.TypeOff)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 17, payload);
    }

    /** Module 2, op 19. */
    public static byte[] buildWearCheckQuery() {
        return PacketBuilder.buildPacket(2, 19);
    }

    /** Module 2, op 19, payload {@code WearCheck}. */
    public static byte[] buildWearCheck(boolean isOn) {
        // Follows the same pattern as buildVoiceWakeUp, on op 19: the boolean selects TypeOn or
        // TypeOff.
        byte[] payload = WearCheck.newBuilder()
                .setType(isOn ? WearCheck.CheckType.TypeOn : WearCheck.CheckType.TypeOff)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 19, payload);
    }

    /** Module 2, op 26. */
    public static byte[] buildBtStateQuery() {
        return PacketBuilder.buildPacket(2, 26);
    }
}
