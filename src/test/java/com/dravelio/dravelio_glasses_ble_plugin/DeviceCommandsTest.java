/*
 * Checks device commands on the connection and glasses channels: time, language, power, battery,
 * versions, camera, video, audio recording, running status, wear state, voice wake-up and media
 * counts. Tests that compare with assertEquals also fix the order of replies and events.
 * assertPrinted and assertPrintedStart only require that a matching line appears.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DeviceCommandsTest extends PluginTestBase {

    @Test
    public void powerLanguageAndTime() throws Exception {
        connect();
        // Arms one failure on the glasses, which turns shutdown into SHUTDOWN_FAILED with 3 in its
        // message. Reset and restart after it still succeed.
        host.glasses.failNext(2, 10, 3, "busy");
        List<String> printed = run("method_connection syncTime",
                "method_connection sendLanguage {\"language\": 1}",
                "method_connection getLanguage",
                "method_connection shutdown", "wait 300",
                "method_connection reset", "wait 300",
                "method_connection restart", "wait 300");
        assertEquals(Arrays.asList(
                "reply method_connection syncTime success null",
                "reply method_connection sendLanguage success true",
                "reply method_connection getLanguage success 中文",
                "reply method_connection shutdown error SHUTDOWN_FAILED shutdown failed 3",
                "reply method_connection reset success true",
                "reply method_connection restart success true"), printed);
    }

    @Test
    public void batteryAndVersions() throws Exception {
        connect();
        // queryBattery only answers success true. The level arrives separately as an
        // event_device_battery event, at 87 and not charging.
        List<String> printed = run("method_connection queryBattery", "wait 300",
                "method_connection queryDeviceVersion {\"versionType\": 1}", "wait 200",
                "method_connection queryDeviceVersion {\"versionType\": 2}", "wait 200",
                "method_glasses getTPVersion", "wait 200",
                "method_glasses getGithashVersion", "wait 200",
                "method_glasses getQZVersion", "wait 200",
                "method_glasses getJLVersion", "wait 200",
                "method_glasses getDeviceUUID", "wait 200");
        // The glasses push a battery change without being asked. After the next wait, it becomes
        // the last event printed.
        host.glasses.pushBattery(40, true);
        printed.addAll(run("wait 200"));
        // Version type 1 gives the same string as getJLVersion, and type 2 the same as
        // getQZVersion.
        assertEquals(Arrays.asList(
                "reply method_connection queryBattery success true",
                "event event_device_battery {\"battery\":87,\"charging\":false}",
                "reply method_connection queryDeviceVersion success V1.0.8",
                "reply method_connection queryDeviceVersion success V1.0.3",
                "reply method_glasses getTPVersion success 7",
                "reply method_glasses getGithashVersion success 5e1f0a2",
                "reply method_glasses getQZVersion success V1.0.3",
                "reply method_glasses getJLVersion success V1.0.8",
                "reply method_glasses getDeviceUUID success 1122334455667788",
                "event event_device_battery {\"battery\":40,\"charging\":true}"), printed);
    }

    @Test
    public void cameraVideoAndAudio() throws Exception {
        connect();
        List<String> printed = run("method_glasses takePhoto {\"photoMode\": 0}", "wait 200",
                "method_glasses startVideo {\"duration\": 10}", "wait 200",
                "method_glasses stopVideo", "wait 200",
                "method_glasses sendVideoConfig {\"config\": {\"maxDuration\": 30}}", "wait 200",
                "method_glasses queryVideoConfig", "wait 200",
                "method_glasses setAudioRecord {\"type\": 0, \"totalTime\": 60}", "wait 200",
                "method_glasses getAudioRecordState", "wait 200",
                "method_glasses stopLive");
        assertPrinted(printed, "reply method_glasses takePhoto success true");
        assertPrinted(printed, "reply method_glasses startVideo success true");
        assertPrinted(printed, "reply method_glasses stopVideo success true");
        assertPrinted(printed, "reply method_glasses sendVideoConfig success true");
        // The config read back is the one sent just before, with maxDuration 30.
        assertPrinted(printed, "reply method_glasses queryVideoConfig success {\"maxDuration\":30}");
        assertPrinted(printed, "reply method_glasses setAudioRecord success true");
        // The state read back keeps the totalTime of 60 sent by setAudioRecord.
        assertPrinted(printed, "reply method_glasses getAudioRecordState success {\"totalTime\":60,\"type\":1}");
        assertPrinted(printed, "reply method_glasses stopLive success true");
        // The prefix is matched because the status JSON goes on with more fields. A status printed
        // while recording shows videoRecording true.
        assertPrintedStart(printed, "event event_running_status {\"audioRecording\":false,\"aiVisual\":false,\"livingMode\":false,\"slaveActive\":false,\"takePicture\":false,\"slaveOta\":false,\"simuInterpretation\":false,\"videoRecording\":true,");
    }

    @Test
    public void statusWearWakeUpAndMediaCount() throws Exception {
        connect();
        List<String> printed = run("method_glasses getRunningStatus", "wait 200",
                "method_glasses _getWearState", "wait 200",
                "method_glasses setVoiceWakeup {\"enable\": true}", "wait 200",
                "method_glasses getVoiceWakeupState", "wait 200",
                "method_glasses getFileCount", "wait 200");
        // getRunningStatus replies with a fixed text, and the status itself follows as an event.
        assertPrinted(printed, "reply method_glasses getRunningStatus success 已请求运行状态");
        assertPrintedStart(printed, "event event_running_status {");
        assertPrinted(printed, "reply method_glasses _getWearState success true");
        assertPrinted(printed, "reply method_glasses setVoiceWakeup success true");
        assertPrinted(printed, "reply method_glasses getVoiceWakeupState success true");
        assertPrinted(printed, "reply method_glasses getFileCount success true");
        // Worked count: total 3 is video 1 + audio 0 + picture 2. The prefix is matched because
        // more fields follow.
        assertPrintedStart(printed, "event event_media_file_count {\"reason\":\"change\",\"total\":3,\"debugSessionId\":\"-\",\"video\":1,\"audio\":0,\"picture\":2,");
    }
}
