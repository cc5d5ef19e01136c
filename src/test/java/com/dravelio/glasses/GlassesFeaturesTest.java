/*
 * Checks each feature of the glasses connection end to end. A test connects, sets listeners, sends
 * commands over connection, and runs the loopers with idle(ms). It then compares what the
 * callbacks gathered in lists, and what the glasses recorded in their state, against what was
 * sent. Result objects gather the result codes of commands that take a callback, and each is
 * expected to hold the single code 0. Setting listeners before the commands matters, because a
 * push that comes before its listener is set would be missed.
 */
package com.dravelio.glasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.conn.protos.MsgNotifyInfo;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.NavSearchResult;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.type.CRPWifiType;
import com.dravelio.wifi.WifiInfoProvider;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import glasses.GlassesStandIn;
import glasses.device.WifiFileServer;

/** One test per purpose of the connection: each command, its answer and the pushes it sets off. */
public class GlassesFeaturesTest extends GlassesTestBase {

    @Test
    public void aSetterThenItsQueryReturnsWhatWasSet() {
        connect();
        List<Object> got = new ArrayList<>();
        // All six setters are sent before any query, so each query must see its setter's value.
        connection.sendDeviceVolume(3);
        connection.sendAutomaticShutdownTime(25);
        connection.sendLanguage(4);
        connection.sendCameraOrientation(true);
        connection.sendVoiceWakeUpState(true);
        connection.sendWearCheckState(false);
        // The answers fill got in the order the queries were sent, which the asserted list depends
        // on: 3, 25, 4, true, true, false.
        connection.queryDeviceVolume(got::add);
        connection.queryAutomaticShutdownTime(got::add);
        connection.queryLanguageInfo(new com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback() {
            @Override
            public void onLanguageChange(SetLanguageInfo info) {
                got.add(info.getLanguage());
            }

            @Override
            public void onUnsupported() {
                // An unsupported answer would put "unsupported" into got and break the list.
                got.add("unsupported");
            }
        });
        connection.queryCameraOrientation(got::add);
        connection.queryVoiceWakeUpState(got::add);
        connection.queryWearCheckState(got::add);
        idle(1000);
        assertEquals(List.of(3, 25, 4, true, true, false), got);
    }

    @Test
    public void photoVideoAndVideoConfig() {
        connect();
        List<Integer> photos = new ArrayList<>();
        List<Boolean> recording = new ArrayList<>();
        connection.setMediaFileChangeListener(info -> photos.add(info.getPhotoCount()));
        connection.setFeatureActiveStateListener(status -> recording.add(status.getVideoRecording()));
        Result photo = new Result();
        Result video = new Result();
        Result config = new Result();
        // The counts before the commands, so the checks below can look for one more of each.
        int before = glasses.state.pictures;
        int videosBefore = glasses.state.videos;

        connection.takePhoto(TakePhoto.PhotoMode.forNumber(0), photo);
        // Stopping right after starting still yields two status pushes, recording true then false,
        // and one more video.
        connection.startVideo(30, video);
        connection.stopVideo();
        VideoConfig wanted = VideoConfig.newBuilder().setFps(24).setMaxDuration(90).build();
        connection.sendVideoConfig(wanted, config);
        List<VideoConfig> configs = new ArrayList<>();
        // The query must return a config equal to the one just sent.
        connection.queryVideoConfig(configs::add);
        idle(1000);

        assertEquals(List.of(0), photo.results);
        assertEquals(List.of(0), video.results);
        assertEquals(List.of(0), config.results);
        // The first media-change push already counts the new photo.
        assertEquals(before + 1, (int) photos.get(0));
        assertEquals(List.of(true, false), recording);
        assertEquals(videosBefore + 1, glasses.state.videos);
        assertEquals(List.of(wanted), configs);
    }

    @Test
    public void audioRecordAndItsState() {
        connect();
        Result start = new Result();
        List<CRPAudioStateInfo> states = new ArrayList<>();
        connection.startAudio(60, start);
        // Each state query follows its command and comes before the next idle. The first then
        // shows recording with the requested 60 s, and the second shows it stopped.
        connection.queryAudioState(states::add);
        idle(400);
        connection.stopAudio();
        connection.queryAudioState(states::add);
        idle(400);
        assertEquals(List.of(0), start.results);
        assertTrue(states.get(0).isRecording());
        assertEquals(60, states.get(0).getDuration());
        assertFalse(states.get(1).isRecording());
        // Exactly one recording is counted after the stop.
        assertEquals(1, glasses.state.audios);
    }

    @Test
    public void teleprompterFilePlayStateAndAudio() throws Exception {
        connect();
        File file = File.createTempFile("tele", ".txt");
        byte[] text = new byte[1500];
        for (int i = 0; i < text.length; i++) {
            // Fills 1500 bytes with a to z repeating; byte 27, for example, is 'b'.
            text[i] = (byte) ('a' + i % 26);
        }
        Files.write(file.toPath(), text);
        List<String> events = new ArrayList<>();
        connection.sendTeleprompterFile(file, new CRPFileTransListener() {
            @Override
            public void onStarting() {
                events.add("start");
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onCompleted() {
                events.add("done");
            }

            @Override
            public void onError(int code) {
                events.add("error " + code);
            }
        });
        idle(3000);
        assertEquals(List.of("start", "done"), events);
        // The glasses must hold every byte of the file, in order, once the transfer completes.
        assertArrayEquals(text, glasses.state.lastFile);

        List<TelePlayStateInfo> played = new ArrayList<>();
        List<byte[]> audio = new ArrayList<>();
        com.dravelio.glasses.conn.listener.CRPTeleprompterListener listener = new com.dravelio.glasses.conn.listener.CRPTeleprompterListener() {
            @Override
            public void onTeleprompterConfig(com.dravelio.glasses.conn.protos.TeleInfo info) {
            }

            @Override
            public void onTeleprompterState(TelePlayStateInfo info) {
                played.add(info);
            }

            @Override
            public void onTeleprompterAudio(byte[] pcm) {
                audio.add(pcm);
            }
        };
        connection.setTeleprompterListener(listener);
        // Two microphone frames arrive at onTeleprompterAudio as two PCM arrays of 640 bytes each.
        glasses.pushAudioFrames(6, 4, GlassesStandIn.microphone(2));
        TelePlayStateInfo state = TelePlayStateInfo.newBuilder()
                .setActive(TelePlayStateInfo.TeleActiveType.Pause).build();
        connection.sendTeleprompterState(state);
        connection.queryTeleprompterState();
        idle(500);
        // Across the send and the query, exactly one state reaches the listener, equal to the one
        // sent.
        assertEquals(List.of(state), played);
        assertEquals(2, audio.size());
        assertEquals(640, audio.get(0).length);
    }

    @Test
    public void navigation() {
        connect();
        List<Object> got = new ArrayList<>();
        // The nav listeners all add to got, so the assert also checks their order: search answer,
        // config query, pushed session.
        connection.setNavSessionCtrlListener(got::add);
        NavSearchResult result = NavSearchResult.newBuilder().setResultCount(0).build();
        connection.sendNavSearchResult(result, got::add);
        connection.sendNavFunctionConfig(NavFunctionConfig.newBuilder().setNav(true).build());
        connection.queryNavFunctionConfig(config -> got.add(config.getNav()));
        idle(600);
        NavSessionCtrl ctrl = NavSessionCtrl.newBuilder().setRequestText("home").build();
        // The session push is sent after the first idle, so it lands last in got.
        glasses.pushNavSession(ctrl);
        idle(100);
        assertEquals(List.of(result, true, ctrl), got);
    }

    @Test
    public void notificationsReachTheGlasses() {
        connect();
        connection.sendNotification(MsgNotifyInfo.getDefaultInstance());
        connection.sendNotification(MsgNotifyInfo.getDefaultInstance());
        idle(500);
        // Each notification sent gives one received message, two in all.
        assertEquals(2, glasses.received(6, 12).size());
    }

    @Test
    public void runningStatusFollowsTranslation() {
        connect();
        List<RunningStatus> running = new ArrayList<>();
        connection.setFeatureActiveStateListener(running::add);
        Result start = new Result();
        connection.startTranslation(start);
        // The idle between start and stop lets each produce its own status push.
        idle(300);
        connection.stopTranslation();
        idle(300);
        assertEquals(List.of(0), start.results);
        assertTrue(running.get(0).getSimuInterpretation());
        assertFalse(running.get(1).getSimuInterpretation());
    }

    @Test
    public void translationAndAiDialogueAudio() {
        connect();
        List<byte[]> translated = new ArrayList<>();
        List<String> dialogue = new ArrayList<>();
        connection.setTranslationListener(translated::add);
        connection.setAiDialogueListener(new com.dravelio.glasses.conn.listener.CRPAiDialogueListener() {
            @Override
            public void onDialogueAudioChange(byte[] pcm) {
                dialogue.add("pcm " + pcm.length);
            }

            @Override
            public void onDialogueImageChange(File image) {
                dialogue.add("image " + image.length());
            }

            @Override
            public void onDialogueStart() {
                dialogue.add("start");
            }

            @Override
            public void onDialogueStop(boolean cancelled) {
                dialogue.add("stop " + cancelled);
            }
        });
        Result start = new Result();
        connection.startTranslation(start);
        idle(300);
        // Three microphone frames pushed this way reach the translation listener as three 640-byte
        // arrays.
        glasses.pushAudioFrames(3, 6, GlassesStandIn.microphone(3));
        // These two frames go to the dialogue listener, followed by the AudioStop push.
        glasses.pushAudioFrames(3, 1, GlassesStandIn.microphone(2));
        glasses.pushDialogueAudio(com.dravelio.glasses.conn.protos.AudioCtrl.AudioAction.AudioStop);
        idle(500);
        assertEquals(List.of(0), start.results);
        assertEquals(3, translated.size());
        assertEquals(640, translated.get(0).length);
        // The dialogue starts before its first PCM arrives and ends with stop, not cancelled.
        assertEquals(List.of("start", "pcm 640", "pcm 640", "stop false"), dialogue);
    }

    @Test
    public void wifiEnableIsAnsweredWithTheBaseUrlAndTheMediaComeThroughIt() throws Exception {
        WifiFileServer server = new WifiFileServer();
        try {
            server.addMedia("IMG_0001.jpg", 3000);
            server.addMedia("VID_0002.mp4", 9000);
            // Without a base URL the glasses refuse the enable, as the next test shows.
            glasses.state.fileServerBaseUrl = server.getBaseUrl();
            // a phone without Wi-Fi Direct joins the glasses' access point
            org.robolectric.Shadows.shadowOf(context.getPackageManager())
                    .setSystemFeature(android.content.pm.PackageManager.FEATURE_WIFI_DIRECT, false);
            // and has room for the media
            org.robolectric.shadows.ShadowStatFs.registerStats(context.getFilesDir(), 50000, 40000, 40000);
            // Connect only after the glasses and the phone are set up, so the connection sees that
            // setup.
            connect();
            List<Integer> wifi = new ArrayList<>();
            connection.setWifiListener(new com.dravelio.glasses.conn.listener.CRPWifiChangeListener() {
                @Override
                public void onLiveUrlChanged(String url) {
                }

                @Override
                public void onWifiConnectionStateChanged(boolean connected) {
                }

                @Override
                public void onWifiStateChange(CRPWifiType type, int state) {
                    wifi.add(state);
                }
            });
            connection.enableWifi(CRPWifiType.FILE);
            idle(1000);
            assertEquals(List.of(0), wifi);
            // The glasses' base URL is passed on to WifiInfoProvider, and the download uses it
            // from there.
            assertEquals(server.getBaseUrl(), WifiInfoProvider.getInstance().getBaseUrl());
            // while Wi-Fi is on the glasses' keep-alive trigger is answered with a heartbeat
            glasses.pushHeartbeatTrigger();
            idle(300);
            // One heartbeat is received for the one trigger.
            assertEquals(1, glasses.received(1, 10).size());

            List<String> downloaded = new ArrayList<>();
            connection.downloadMediaFile(new CRPFileDownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(int code) {
                    // A failure also adds an entry, so the size check fails with the failure code
                    // shown in its message.
                    downloaded.add("fail " + code);
                }

                @Override
                public void onProgress(int total, int completed, int progress) {
                }

                @Override
                public void onDownloadSpeed(int speed) {
                }

                @Override
                public void onFileDownloaded(String path) {
                }

                @Override
                public void onAllFilesDownloaded(String dir, List<String> files) {
                    downloaded.addAll(files);
                }
            });
            // Polls up to 100 × (50 ms sleep + 50 ms idle) until the download reports failure or
            // its files.
            for (int i = 0; i < 100 && downloaded.isEmpty(); i++) {
                Thread.sleep(50);
                idle(50);
            }
            // Two files, the two media the server holds.
            assertEquals(downloaded.toString(), 2, downloaded.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aWifiEnableTheGlassesRefuseReachesTheErrorListenerAndALaterOneWorks() throws Exception {
        // The server starts at once, but the glasses learn its URL only before the second enable.
        WifiFileServer server = new WifiFileServer();
        try {
            connect();
            List<String> wifi = new ArrayList<>();
            // Errors and states go into one list, so their order can be checked together.
            connection.setWifiErrorListener((type, code, message) -> wifi.add("error " + code + " " + message));
            connection.setWifiListener(new com.dravelio.glasses.conn.listener.CRPWifiChangeListener() {
                @Override
                public void onLiveUrlChanged(String url) {
                }

                @Override
                public void onWifiConnectionStateChanged(boolean connected) {
                }

                @Override
                public void onWifiStateChange(CRPWifiType type, int state) {
                    wifi.add("state " + state);
                }
            });
            // the glasses have no network to offer
            connection.enableWifi(CRPWifiType.FILE);
            idle(1000);
            // With a URL to offer, the second enable is expected to succeed.
            glasses.state.fileServerBaseUrl = server.getBaseUrl();
            connection.enableWifi(CRPWifiType.FILE);
            idle(1000);
            // The refusal gives the error with code 5 first, then state 5; the later enable gives
            // state 0.
            assertEquals(List.of("error 5 wifi unavailable", "state 5", "state 0"), wifi);
        } finally {
            server.stop();
        }
    }
}
