/*
 * Stand-in for the glasses' own Wi-Fi file server (the one whose base URL the glasses push over BLE
 * as FileUrlBase). A small HTTP server on 127.0.0.1, on a free port, serving from a folder of files
 * it makes itself:
 *   GET media_list       the media names, one per line (plain files and AR packages phmux-<id>)
 *   GET media/<name>     a media file, or phmux-<id>/msg_list.bin and phmux-<id>/photo.jpg
 *   GET log_list         the log names, one per line
 *   GET log/<name>       a log file
 * Files go out with Content-Length; a missing file is 404. For runs that need it, a path can be
 * set to fail its next requests with a status, and the file bodies can be sent slowly.
 */
package glasses.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class WifiFileServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File root;
    private final List<String> mediaNames = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logNames = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, int[]> failures = new HashMap<>();
    private final Random random = new Random(7);
    private volatile long chunkDelayMs;

    public WifiFileServer() throws IOException {
        root = Files.createTempDirectory("glasses-wifi").toFile();
        new File(root, "media").mkdirs();
        new File(root, "log").mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The base URL as the glasses send it over BLE. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A media file of the given size with made-up content, listed in media_list. */
    public File addMedia(String name, int size) throws IOException {
        File file = write(new File(root, "media/" + name), randomBytes(size));
        mediaNames.add(name);
        return file;
    }

    /** An AR package phmux-<id> (msg_list.bin and a JPEG photo.jpg), listed by its folder name. */
    public String addArPackage(String id) throws IOException {
        String name = "phmux-" + id;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            byte[] text = ("message " + i + " of " + name).getBytes(StandardCharsets.UTF_8);
            messages.write(text.length);
            messages.write(text);
        }
        write(new File(root, "media/" + name + "/msg_list.bin"), messages.toByteArray());
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        write(new File(root, "media/" + name + "/photo.jpg"), jpeg.toByteArray());
        mediaNames.add(name);
        return name;
    }

    /** Lists a media name that has no file behind it. */
    public void listMissingMedia(String name) {
        mediaNames.add(name);
    }

    public File addLog(String name, int size) throws IOException {
        File file = write(new File(root, "log/" + name), randomBytes(size));
        logNames.add(name);
        return file;
    }

    /**
     * The next {@code times} requests of the path (e.g. "media/a.jpg") are answered with status.
     */
    public void failNext(String path, int times, int status) {
        synchronized (failures) {
            failures.put(path, new int[]{times, status});
        }
    }

    /** Each 8 KiB of a file body waits this long before it is sent. */
    public void setChunkDelayMs(long chunkDelayMs) {
        this.chunkDelayMs = chunkDelayMs;
    }

    /** The paths requested so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public File getRoot() {
        return root;
    }

    /** Stops serving and removes the files it made. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        delete(root);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URI.create(exchange.getRequestURI().toString()).getPath().substring(1);
        requests.add(path);
        try {
            synchronized (failures) {
                int[] failure = failures.get(path);
                if (failure != null && failure[0] > 0) {
                    failure[0]--;
                    send(exchange, failure[1], new byte[0]);
                    return;
                }
            }
            if (path.equals("media_list")) {
                send(exchange, 200, list(mediaNames));
            } else if (path.equals("log_list")) {
                send(exchange, 200, list(logNames));
            } else if ((path.startsWith("media/") || path.startsWith("log/")) && !path.contains("..")) {
                File file = new File(root, path);
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (InputStream in = Files.newInputStream(file.toPath());
                     OutputStream out = exchange.getResponseBody()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (chunkDelayMs > 0) {
                            Thread.sleep(chunkDelayMs);
                        }
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                }
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a cancelled download)
        } finally {
            exchange.close();
        }
    }

    private static byte[] list(List<String> names) {
        StringBuilder sb = new StringBuilder();
        synchronized (names) {
            for (String name : names) {
                sb.append(name).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        synchronized (random) {
            random.nextBytes(bytes);
        }
        return bytes;
    }

    private static File write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }
}
