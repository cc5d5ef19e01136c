/*
 * On run, packs an OTA type and progress value into a new map under the keys "type" and "progress"
 * and passes it to the OTAProgressHandler's eventSink.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import java.util.HashMap;

public final class OtaProgressEmitTask implements Runnable {
    public final int type;
    public final OTAProgressHandler handler;
    public final int progress;

    public OtaProgressEmitTask(OTAProgressHandler handler, int type, int progress) {
        this.handler = handler;
        this.type = type;
        this.progress = progress;
    }

    @Override
    public final void run() {
        OTAProgressHandler owner = this.handler;
        // A null sink skips the update with a warning. The map is built only when a sink is
        // present.
        if (owner.eventSink == null) {
            MyLog.w("OTAProgressHandler", "emitOtaState skipped: eventSink is null");
        } else {
            HashMap payload = new HashMap();
            payload.put("type", this.type);
            payload.put("progress", this.progress);
            owner.eventSink.success(payload);
        }
    }
}
