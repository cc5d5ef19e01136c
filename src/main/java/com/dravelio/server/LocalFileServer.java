/*
 * Shares a single file over HTTP on port 8182 and gives back a URL a peer on the same Wi-Fi can
 * open. The singleton holds at most one FileHttpServer, which startServer creates and starts and
 * stop shuts down. The URL host comes from IpUtil.getLocalIpAddress. FileHttpServer.serve ignores
 * the requested path, apart from refusing any path containing "..", and always answers with the
 * one file it was built with. It sends either the whole file or one byte range parsed by
 * parseSingleRange, and answers 416 when the Range header cannot be parsed or starts past the
 * end.
 */
package com.dravelio.server;

import com.dravelio.app.AppContext;
import com.dravelio.glasses.util.BleLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class LocalFileServer {

    /**
     * Holds the server made by the latest startServer call, and is null after stop.
     */
    public FileHttpServer server;

    public static LocalFileServer getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so that call
     * creates the singleton lazily and thread-safely.
     */
    public static class SingletonHolder {
        public static final LocalFileServer instance = new LocalFileServer();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            // Clearing the field makes a second stop call do nothing.
            server = null;
            BleLog.d("Server stopped");
        }
    }

    public String startServer(File file) {
        try {
            // A server from an earlier call still holds the port, so it is stopped first.
            stop();
            server = new FileHttpServer(8182, file);
            server.start(30000, false);
            BleLog.d("Server started on port 8182");

            // The file name in the URL is only for the client, because serve never reads it. With
            // no local address on the peer's network there is no URL to give, so null is returned.
            String ip = IpUtil.getLocalIpAddress(AppContext.getContext());
            return ip == null ? null : "http://" + ip + ":8182/" + file.getName();
        } catch (IOException e) {
            BleLog.d("Error starting server");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whatever path is requested, only rootFile is ever served.
     */
    public static class FileHttpServer extends NanoHTTPD {

        public final File rootFile;

        public FileHttpServer(int port, File file) {
            super(port);
            this.rootFile = file;
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            BleLog.d("Request for: " + uri);
            // Any URI containing ".." gets 403 before the file is checked.
            if (uri.contains("..")) {
                return newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Forbidden");
            }

            File file = rootFile;
            // A missing file, a directory or an unreadable file gets 404.
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found");
            }

            try {
                String mime = getMimeType(file.getName());

                Map<String, String> headers = session.getHeaders();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    BleLog.d("headers: " + entry.getKey() + "=" + entry.getValue());
                }
                // The header is looked up under the lowercase key "range".
                String rangeHeader = headers.get("range");
                BleLog.d("rangeHeader: " + rangeHeader);
                if (rangeHeader != null) {
                    return buildRangeResponse(file, rangeHeader, mime);
                }

                // The whole file is sent with status OK, and its byte count is also put in the
                // content-length header.
                Response response = newFixedLengthResponse(Status.OK, mime, new FileInputStream(file), file.length());
                String fileLength = String.valueOf(file.length());
                response.addHeader("content-length", fileLength);
                return response;
            } catch (Exception e) {
                BleLog.d("Error serving file");
                e.printStackTrace();
                return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
            }
        }

        /**
         * Sends the inclusive range start to end, so length is end - start + 1. For example,
         * 100-199 of a 1000-byte file gives length 100 and "bytes 100-199/1000".
         */
        public static Response buildRangeResponse(File file, String rangeHeader, String mime) throws IOException {
            long fileLength = file.length();
            ByteRange range = parseSingleRange(rangeHeader, fileLength);
            if (range == null) {
                return newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "Invalid Range");
            }
            long start = range.start;
            long end = range.end;
            long length = end - start + 1;

            FileInputStream fis = new FileInputStream(file);
            // The stream starts at the range start, and length tells the response how many bytes
            // follow.
            fis.skip(start);

            Response response = newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fis, length);
            String contentRange = "bytes " + start + "-" + end + "/" + fileLength;
            response.addHeader("Content-Range", contentRange);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", String.valueOf(length));
            return response;
        }

        /**
         * Accepts only one "bytes=" range; a list separated by commas, a bad form, non-numeric
         * text or a start past the end returns null, which the caller turns into 416.
         */
        private static ByteRange parseSingleRange(String rangeHeader, long fileLength) {
            if (!rangeHeader.startsWith("bytes=")) {
                return null;
            }

            String rangeSpec = rangeHeader.substring(6);
            String[] ranges = rangeSpec.split(",");
            if (ranges.length > 1) {
                return null;
            }

            String range = ranges[0].trim();
            // split drops trailing empty strings, so "500-" gives ["500"], "-200" gives ["",
            // "200"] and "-" gives an empty array.
            String[] parts = range.split("-");
            if (parts.length == 0 || parts.length > 2) {
                return null;
            }

            try {
                if (parts.length == 1) {
                    if (!parts[0].isEmpty()) {
                        // An open-ended range runs to the last byte: "500-" on a 1000-byte file
                        // gives 500 to 999, and a start at or past the end is rejected.
                        long start = Long.parseLong(parts[0]);
                        return start < fileLength ? new ByteRange(start, fileLength - 1) : null;
                    }
                    long suffixLength = Long.parseLong(range);
                    long start = fileLength - suffixLength;
                    if (start < 0) {
                        start = 0;
                    }
                    return new ByteRange(start, fileLength - 1);
                }

                // 后缀形式 "-N"：最后 N 个字节
                if (parts[0].isEmpty()) {
                    // A suffix range takes the last N bytes: "-200" on 1000 bytes gives 800 to
                    // 999, and an N larger than the file is clamped to start at 0.
                    long start = fileLength - Long.parseLong(parts[1]);
                    if (start < 0) {
                        start = 0;
                    }
                    return new ByteRange(start, fileLength - 1);
                }

                long start = Long.parseLong(parts[0]);
                long end = Long.parseLong(parts[1]);
                // An explicit range must be ordered and lie inside the file, so "900-1200" on 1000
                // bytes is rejected.
                if (start < 0 || end >= fileLength || start > end) {
                    return null;
                }
                return new ByteRange(start, end);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public static String getMimeType(String fileName) {
            // Suffixes are matched case-sensitively, so ".PDF" falls through to
            // application/octet-stream.
            if (fileName.endsWith(".pdf")) {
                return "application/pdf";
            }
            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
                return "image/jpeg";
            }
            if (fileName.endsWith(".png")) {
                return "image/png";
            }
            if (fileName.endsWith(".txt")) {
                return "text/plain";
            }
            return "application/octet-stream";
        }

        /**
         * Both ends are inclusive byte offsets.
         */
        public static class ByteRange {
            public final long start;
            public final long end;

            public ByteRange(long start, long end) {
                this.start = start;
                this.end = end;
            }
        }
    }
}
