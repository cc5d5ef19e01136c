/*
 * Writes one photo that the glasses send as image frames: create opens a new file in the temporary
 * folder (the app's cache folder on Android), write appends one frame, and finish closes the file
 * and hands it back, or null when nothing was written.
 */
package com.dravelio.utils;

import com.dravelio.glasses.util.BleLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoFileWriter {
    private File file;
    private OutputStream out;
    private boolean written;

    public static PhotoFileWriter create() {
        PhotoFileWriter writer = new PhotoFileWriter();
        try {
            writer.file = File.createTempFile("photo_", ".jpg");
            writer.out = new BufferedOutputStream(new FileOutputStream(writer.file));
        } catch (IOException e) {
            BleLog.e("photo file not created: " + e.getMessage());
        }
        return writer;
    }

    public boolean write(byte[] data) {
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            written = true;
            return true;
        } catch (IOException e) {
            BleLog.e("photo frame not written: " + e.getMessage());
            return false;
        }
    }

    public File finish() {
        if (out == null) {
            return null;
        }
        try {
            out.close();
        } catch (IOException e) {
            BleLog.e("photo file not closed: " + e.getMessage());
            written = false;
        }
        out = null;
        if (!written) {
            file.delete();
            return null;
        }
        return file;
    }
}
