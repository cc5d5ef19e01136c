/*
 * Checks that numbered image frames are joined into one photo only when they run in order from
 * index 1. Frames before a start, frames that skip ahead and repeated indices are dropped.
 * finishPhoto then hands a single file to the listener on DialogueAudioManager, through which the
 * receiver reports photos.
 */
package com.dravelio.media;

import static org.junit.Assert.assertEquals;

import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.glasses.conn.protos.ImageFrame;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Image frames from the glasses are joined into one photo file for the AI-dialogue listener. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFrameReceiverTest {

    /**
     * Data is UTF-8 text so the joined file can be compared as a string.
     */
    private static ImageFrame image(int index, String data) {
        return ImageFrame.newBuilder().setFrameIndex(index).setData(ByteString.copyFromUtf8(data)).build();
    }

    @Test
    public void framesInOrderBecomeOnePhotoForTheDialogueListener() throws Exception {
        List<File> photos = new ArrayList<>();
        DialogueAudioManager.getInstance().setListener(new CRPAiDialogueListener() {
            @Override public void onDialogueStart() { }
            @Override public void onDialogueStop(boolean cancelled) { }
            @Override public void onDialogueAudioChange(byte[] data) { }
            @Override public void onDialogueImageChange(File file) { photos.add(file); }
        });
        PhotoFrameReceiver receiver = PhotoFrameReceiver.getInstance();
        try {
            // Trace: 2 before any 1 is dropped; 1 "AB" starts; 3 skips 2 and is dropped; 2 "CD"
            // joins; the second 2 repeats and is dropped; 3 "EF" joins, giving "ABCDEF".
            receiver.handleImageFrame(image(2, "before start"));
            receiver.handleImageFrame(image(1, "AB"));
            receiver.handleImageFrame(image(3, "out of order"));
            receiver.handleImageFrame(image(2, "CD"));
            receiver.handleImageFrame(image(2, "repeated"));
            receiver.handleImageFrame(image(3, "EF"));
            // Finishing must report exactly one file, as the size check requires.
            receiver.finishPhoto();
        } finally {
            DialogueAudioManager.getInstance().setListener(null);
        }
        assertEquals(1, photos.size());
        assertEquals("ABCDEF", new String(Files.readAllBytes(photos.get(0).toPath())));
    }
}
