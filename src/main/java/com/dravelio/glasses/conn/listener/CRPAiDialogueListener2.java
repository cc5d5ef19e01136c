/*
 * Adds to CRPAiDialogueListener one more event that hands over an image file.
 */
package com.dravelio.glasses.conn.listener;

import java.io.File;

public interface CRPAiDialogueListener2 extends CRPAiDialogueListener {
    void onImageFileChange(File file);
}
