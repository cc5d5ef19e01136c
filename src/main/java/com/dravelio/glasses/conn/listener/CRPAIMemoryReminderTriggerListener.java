/*
 * Listener handed an AiMemoryReminderList whenever memory reminders are triggered.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.AiMemoryReminderList;

public interface CRPAIMemoryReminderTriggerListener {
    void onAiMemoryReminderTrigger(AiMemoryReminderList list);
}
