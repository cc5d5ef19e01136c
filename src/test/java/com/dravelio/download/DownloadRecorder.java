/*
 * Collects every callback of a download as text events, file paths and package folders, so tests
 * can check their order and content. The fields are written by whichever thread calls the callback
 * and read by the test thread, so the lists are synchronized and the single values are volatile.
 * waitFor and idle drive Robolectric's paused main looper in 100 ms steps, because work posted
 * there runs only when the test advances it.
 */
package com.dravelio.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravelio.glasses.conn.callback.CRPArScreenshotDownloadCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Records what a download tells its callback; waits while the main looper runs. */
class DownloadRecorder implements CRPArScreenshotDownloadCallback {
    /**
     * Holds start, success, fail with its code, and all, in the order they arrive; progress and
     * speed go elsewhere or nowhere.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<String> files = Collections.synchronizedList(new ArrayList<>());
    final List<String> packages = Collections.synchronizedList(new ArrayList<>());
    volatile List<String> all;
    volatile String allDir;
    volatile int progressCalls;
    volatile int lastTotal;

    @Override public void onStart() { events.add("start"); }
    @Override public void onFail(int code) { events.add("fail " + code); }
    @Override public void onSuccess() { events.add("success"); }
    @Override public void onProgress(int total, int completed, int progress) { lastTotal = total; progressCalls++; }
    @Override public void onDownloadSpeed(int speed) { }
    @Override public void onFileDownloaded(String path) { files.add(path); }
    @Override public void onArScreenshotPackageDownloaded(String dir) { packages.add(dir); }

    @Override
    public void onAllFilesDownloaded(String dir, List<String> paths) {
        allDir = dir;
        // Copied so that later changes to the caller's list cannot alter what the test asserts.
        all = new ArrayList<>(paths);
        events.add("all");
    }

    /** Lets the main looper run (the files callback is posted there) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idleFor runs every main-looper task due within the next 100 ms, delayed ones
            // included; the short sleep gives background threads time between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the looper for a fixed span of wall time with no condition, so callbacks due in that
     * span are delivered before the test looks.
     */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
