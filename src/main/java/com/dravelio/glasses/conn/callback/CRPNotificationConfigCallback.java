/*
 * Callback that receives the message notification settings as one MsgNotifyConfig.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.MsgNotifyConfig;

public interface CRPNotificationConfigCallback {
    void onNotificationConfig(MsgNotifyConfig config);
}
