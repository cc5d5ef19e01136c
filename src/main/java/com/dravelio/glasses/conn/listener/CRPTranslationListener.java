/*
 * Listener handed each change of translation audio as raw bytes.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPTranslationListener {
    void onAudioChange(byte[] data);
}
