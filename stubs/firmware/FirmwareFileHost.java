/*
 * Stand-in for the server the firmware files are downloaded from (the URL a firmware check answers
 * with, which the app then passes to downloadFirmware). A small HTTP server on 127.0.0.1, on a free
 * port, serving the files of one folder by name; a missing file is 404.
 */
package firmware;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class FirmwareFileHost extends NanoHTTPD {
    private final File folder;

    public FirmwareFileHost(File folder) {
        super("127.0.0.1", 0);
        this.folder = folder;
    }

    /** Starts the server and returns the URL of the file with this name. */
    public String startServer(String name) throws IOException {
        start(5000, true);
        return "http://127.0.0.1:" + getListeningPort() + "/" + name;
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(folder, session.getUri().substring(1));
        try {
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
    }
}
