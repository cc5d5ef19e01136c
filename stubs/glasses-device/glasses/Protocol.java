/*
 * Part of the glasses stand-in (GlassesStandIn): its answers to the commands that do more than
 * "store what was set, return it on the query", its state as protobuf messages, and the pushes it
 * makes on its own. Messages are the shared schema's (com.dravelio.glasses.conn.protos); every
 * message sent sets its fields explicitly so that it serializes to at least one byte.
 */
package glasses;

import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.AudioRecordCtrl;
import com.dravelio.glasses.conn.protos.AutomaticShutdownTime;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.DebugMode;
import com.dravelio.glasses.conn.protos.DeviceUuid;
import com.dravelio.glasses.conn.protos.FactoryCtrl;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.FileDelete;
import com.dravelio.glasses.conn.protos.FileUrlBase;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.OTAPackageInfo;
import com.dravelio.glasses.conn.protos.OTAState;
import com.dravelio.glasses.conn.protos.OpticalFunctionInfo;
import com.dravelio.glasses.conn.protos.ReqTranTeleFile;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import com.dravelio.glasses.conn.protos.StartTranFile;
import com.dravelio.glasses.conn.protos.TranFileData;
import com.dravelio.glasses.conn.protos.TranFileStateInfo;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VideoRecord;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;
import com.dravelio.glasses.conn.protos.WearCheck;
import com.dravelio.util.ByteUtils2;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

final class Protocol {

    interface Answer extends Runnable {
    }

    /** Bytes of a file the app sends over 8/x asked for in one 8/1 request. */
    static final int TRANSFER_CHUNK = 512;

    private Protocol() {
    }

    /** The device's settings before anything is set. */
    static void defaults(GlassesStandIn d) {
        d.setSetting(2, 2, AudioRecordCtrl.newBuilder().setType(AudioRecordCtrl.CtrlType.TypeStop).setTotalTime(0).build());
        d.setSetting(2, 4, SetLanguageInfo.newBuilder().setLanguage(1).build());
        d.setSetting(2, 12, VideoConfig.newBuilder().setFps(30).setMaxDuration(60).build());
        d.setSetting(2, 17, VoiceWakeUp.newBuilder().setType(VoiceWakeUp.CtrlType.TypeOff).build());
        d.setSetting(2, 19, WearCheck.newBuilder().setType(WearCheck.CheckType.TypeOn).build());
        d.setSetting(2, 21, SetToneVolume.newBuilder().setVolume(8).build());
        d.setSetting(2, 22, VideoDirection.newBuilder().setType(VideoDirection.VideoType.Horizontal).build());
        d.setSetting(2, 34, AutomaticShutdownTime.newBuilder().setMinutes(10).build());
        d.setSetting(2, 38, AiButtonMode.newBuilder().setMode(0).build());
        d.setSetting(6, 30, NavFunctionConfig.newBuilder().setNav(false).build());
        d.setSetting(2, 26, NewBtState.newBuilder().setBtState(NewBtState.ConnectState.forNumber(0)).build());
    }

    /**
     * The answer for a command that is not a plain store/return, or null for the plain rule.
     */
    static Answer answer(GlassesStandIn d, int module, int command, byte[] payload)
            throws InvalidProtocolBufferException {
        GlassesStandIn.State s = d.state;
        switch (module << 8 | command) {
            case 0xFF05: {
                int value = DebugMode.parseFrom(payload).getValue();
                return () -> {
                    if (value == 1) {
                        s.tasksRunning = 0;
                    }
                    d.reply(0xFF, 5, DebugMode.newBuilder().setValue(value == 1 ? 1 : s.tasksRunning).build().toByteArray());
                };
            }
            case 0xFF06: {
                int value = DebugMode.parseFrom(payload).getValue();
                return () -> {
                    if (value == 1) {
                        s.btEnabled = true;
                    }
                    d.reply(0xFF, 6, DebugMode.newBuilder().setValue(s.btEnabled ? 1 : 0).build().toByteArray());
                };
            }
            case 0x0100: {
                VersionInfo asked = VersionInfo.parseFrom(payload);
                return () -> d.reply(1, 0, version(s, asked.getType()).toByteArray());
            }
            case 0x0101:
                return () -> d.reply(1, 1, battery(s).toByteArray());
            case 0x0104:
                return () -> d.reply(1, 4, fileCount(s).toByteArray());
            case 0x0107:
                return () -> d.reply(1, 7, DeviceUuid.newBuilder().setData(GlassesStandIn.bytes(s.uuid)).build().toByteArray());
            case 0x0109:
                return () -> d.reply(1, 9, runningStatus(s).toByteArray());
            case 0x010A:
                // the heartbeat the app answers a 1/10 trigger with: never echoed
                return d::ok;
            case 0x010B:
                return () -> d.reply(1, 11, OpticalFunctionInfo.newBuilder().setType(s.opticalOn).build().toByteArray());
            case 0x0200:
                return () -> {
                    d.ok();
                    s.pictures++;
                    d.push(1, 4, fileCount(s));
                };
            case 0x0201: {
                final boolean start = VideoRecord.parseFrom(payload).getAction() == VideoRecord.VideoAction.StartRecord;
                return () -> {
                    d.ok();
                    if (s.videoRecording && !start) {
                        s.videos++;
                    }
                    s.videoRecording = start;
                    d.push(1, 9, runningStatus(s));
                    if (!start) {
                        d.push(1, 4, fileCount(s));
                    }
                };
            }
            case 0x0202:
                if (payload == null) {
                    return null;
                }
                return () -> {
                    try {
                        boolean start = AudioRecordCtrl.parseFrom(payload).getType() == AudioRecordCtrl.CtrlType.TypeStart;
                        d.setSetting(2, 2, AudioRecordCtrl.parseFrom(payload));
                        if (s.audioRecording && !start) {
                            s.audios++;
                        }
                        s.audioRecording = start;
                    } catch (InvalidProtocolBufferException e) {
                        throw new IllegalStateException(e);
                    }
                    d.ok();
                    d.push(1, 9, runningStatus(s));
                };
            case 0x0210:
                // remove the bond: the glasses confirm they forgot the phone
                return () -> d.reply(2, 16, null);
            case 0x0214:
                // the wear state: the schema names only "worn"
                return s.worn ? () -> d.reply(2, 20, FactoryCtrl.newBuilder()
                        .setType(FactoryCtrl.CtrlType.TypeStart).build().toByteArray()) : d::ok;
            case 0x020D:
            case 0x0401:
            case 0x0408:
                return () -> enableWifi(d);
            case 0x0402:
                return () -> {
                    s.wifiOn = false;
                    d.ok();
                };
            case 0x021C:
                return () -> {
                    s.staLive = payload != null;
                    d.ok();
                    d.push(1, 9, runningStatus(s));
                };
            case 0x021F:
                if (payload == null) {
                    // the licence the glasses hold: none
                    return () -> d.reply(2, 31, SlaveLicense.newBuilder().setLicenseStatus(false)
                            .setDeviceId(ByteUtils2.toIdString(s.uuid)).build().toByteArray());
                }
                // a licence written by the app is not taken
                return () -> d.failWith(3, "licence refused");
            case 0x0221:
                // a reply to a memory reminder: never echoed (2/33 is the trigger route)
                return d::ok;
            case 0x0300: {
                AudioCtrl.AudioAction action = AudioCtrl.parseFrom(payload).getAction();
                return () -> {
                    d.ok();
                    s.translating = action == AudioCtrl.AudioAction.AudioDnsStreamStart;
                    d.push(1, 9, runningStatus(s));
                };
            }
            case 0x0403: {
                FileDelete delete = FileDelete.parseFrom(payload);
                return () -> {
                    if (delete.getType() == FileDelete.DeleteType.TypeAll) {
                        s.pictures = 0;
                        s.videos = 0;
                        s.audios = 0;
                    } else if (s.pictures > 0) {
                        s.pictures--;
                    }
                    d.ok();
                    d.push(1, 4, fileCount(s));
                };
            }
            case 0x0405: {
                OTAPackageInfo info = OTAPackageInfo.parseFrom(payload);
                return () -> {
                    d.ok();
                    upgrade(d, info);
                };
            }
            case 0x0602:
                // the app's play state becomes the device's (returned by the 6/1 query)
                return () -> {
                    d.setSettingBytes(6, 1, payload);
                    d.ok();
                };
            case 0x0605:
            case 0x0619:
            case 0x061A:
                // answered with the data it names
                return payload == null ? d::ok : () -> d.reply(module, command, payload);
            case 0x0607:
                // with data it is a teleprompter timestamp: never echoed (6/7 is the AI config
                // route)
                return payload == null ? null : d::ok;
            case 0x0800: {
                StartTranFile start = StartTranFile.parseFrom(payload);
                return () -> {
                    d.transfer = new ByteArrayOutputStream();
                    d.transferSize = start.getFileSize();
                    d.ok();
                    requestChunk(d);
                };
            }
            case 0x0802: {
                byte[] data = TranFileData.parseFrom(payload).getData().toByteArray();
                return () -> {
                    d.ok();
                    if (d.transfer == null) {
                        return;
                    }
                    d.transfer.write(data, 0, data.length);
                    if (d.transfer.size() < d.transferSize) {
                        requestChunk(d);
                    } else {
                        d.push(8, 3, TranFileStateInfo.newBuilder().setState(TranFileStateInfo.TranState.CrcCheck).build());
                    }
                };
            }
            case 0x0803: {
                byte[] crc = TranFileStateInfo.parseFrom(payload).getCrc().toByteArray();
                return () -> {
                    // the app's CRC check: never echoed
                    d.ok();
                    if (d.transfer == null) {
                        return;
                    }
                    byte[] file = d.transfer.toByteArray();
                    d.transfer = null;
                    boolean good = crc.length == 4 && ByteUtils2.readInt(crc) == crc16(file);
                    if (good) {
                        s.lastFile = file;
                        s.teleFiles++;
                    }
                    d.push(8, 4, TranFileStateInfo.newBuilder().setState(good
                            ? TranFileStateInfo.TranState.Succed : TranFileStateInfo.TranState.Fail).build());
                };
            }
            default:
                return null;
        }
    }

    private static void requestChunk(GlassesStandIn d) {
        int offset = d.transfer.size();
        d.push(8, 1, ReqTranTeleFile.newBuilder().setPktOffset(offset)
                .setPktSize(Math.min(TRANSFER_CHUNK, d.transferSize - offset)).build());
    }

    /**
     * CRC-16 over the whole file, seed 0xFEEA: bytes swapped, XOR the byte, then three mixing
     * steps.
     */
    static int crc16(byte[] bytes) {
        int crc = 0xFEEA;
        for (byte b : bytes) {
            int r = ((crc & 0xFF) << 8 | (crc & 0xFF00) >> 8) ^ (b & 0xFF);
            r ^= (r & 0xFF) >> 4;
            r ^= (r & 0xFF) << 12;
            r ^= (r & 0xFF) << 5;
            crc = r & 0xFFFF;
        }
        return crc;
    }

    private static void enableWifi(GlassesStandIn d) {
        GlassesStandIn.State s = d.state;
        if (s.fileServerBaseUrl == null) {
            d.failWith(5, "wifi unavailable");
            return;
        }
        s.wifiOn = true;
        d.ok();
        d.push(4, 4, FileUrlBase.newBuilder().setUrlBase(s.fileServerBaseUrl).build());
        d.push(4, 6, (byte[]) null);
    }

    /** AllWinner upgrade: fetch the package the app serves, then report progress and the end. */
    private static void upgrade(GlassesStandIn d, OTAPackageInfo info) {
        Thread fetch = new Thread(() -> {
            String error = null;
            try {
                byte[] image = GlassesStandIn.fetch(info.getPath(), info.getSize());
                if (image.length != info.getSize()) {
                    error = "size " + image.length + " != " + info.getSize();
                }
            } catch (IOException e) {
                error = e.toString();
            }
            String result = error;
            d.later(() -> {
                if (result != null) {
                    d.push(4, 7, OTAState.newBuilder().setType(OTAState.StateType.StateFail)
                            .setProgress(0).setMsg(result).build());
                    return;
                }
                for (int p = 25; p <= 100; p += 25) {
                    d.push(4, 7, OTAState.newBuilder().setType(OTAState.StateType.StateProgress).setProgress(p).build());
                }
                d.push(4, 7, OTAState.newBuilder().setType(OTAState.StateType.StateSuccess).setProgress(100).build());
            }, 0);
        }, "glasses-ota-fetch");
        fetch.start();
    }

    static VersionInfo version(GlassesStandIn.State s, VersionInfo.VersionType type) {
        VersionInfo.Builder b = VersionInfo.newBuilder().setType(type).setTpVersion(s.tpVersion);
        switch (type) {
            case VerFirmware:
                return b.setVer(s.firmware).build();
            case VerGithash:
                return b.setVer(s.githash).build();
            case VerFirmware1:
                return b.setVer(s.firmware1).build();
            default:
                return b.setVer(String.valueOf(s.tpVersion)).build();
        }
    }

    static BatteryInfo battery(GlassesStandIn.State s) {
        return BatteryInfo.newBuilder().setLvl(s.battery).setCharging(s.charging).build();
    }

    static FileCount fileCount(GlassesStandIn.State s) {
        return FileCount.newBuilder().setFileCount(s.pictures + s.videos + s.audios)
                .setPictureCount(s.pictures).setVideoCount(s.videos).setAudioCount(s.audios).build();
    }

    static RunningStatus runningStatus(GlassesStandIn.State s) {
        return RunningStatus.newBuilder()
                .setTakePicture(false)
                .setAudioRecording(s.audioRecording)
                .setVideoRecording(s.videoRecording)
                .setStaLive(s.staLive)
                .setSimuInterpretation(s.translating)
                .build();
    }

    // ---- pushes the glasses make on their own ----

    static void pushWearState(GlassesStandIn d, boolean worn) {
        d.state.worn = worn;
        // the schema names only the worn state
        if (worn) {
            d.push(2, 20, FactoryCtrl.newBuilder().setType(FactoryCtrl.CtrlType.TypeStart).build());
        }
    }

    static void pushAudioFrames(GlassesStandIn d, int module, int command, List<byte[]> frames) {
        for (int i = 0; i < frames.size(); i++) {
            d.push(module, command, AudioFrame.newBuilder().setFrameIndex(i).setData(GlassesStandIn.bytes(frames.get(i))).build());
        }
    }

    static void pushNavSession(GlassesStandIn d, NavSessionCtrl ctrl) {
        d.push(6, 24, ctrl);
    }

    static void pushDialogueAudio(GlassesStandIn d, AudioCtrl.AudioAction action) {
        d.push(3, 0, AudioCtrl.newBuilder().setAction(action).build());
    }
}
