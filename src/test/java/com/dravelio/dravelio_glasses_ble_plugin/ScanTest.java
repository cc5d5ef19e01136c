/*
 * Drives the plugin's scan method through scripted channel calls and checks the printed lines.
 * Each glasses in range gives one event with isCompleted false. A completion event with an empty
 * address and name, rssi -1, an empty scan record and platform 0 is then always the last line,
 * whether the scan runs out its timeout or is stopped.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ScanTest extends PluginTestBase {

    @Test
    public void scanReportsEachGlassesThenItsEnd() throws Exception {
        // The 500 ms timeout ends inside the 800 ms wait, so the completion event is printed
        // before run returns.
        List<String> printed = run("method_connection initialize",
                "method_scan_device startScan {\"timeout\": 500}",
                "wait 800");
        assertPrinted(printed, "reply method_scan_device startScan success true");
        // Only the start is matched because the scan record array goes on past the bytes given
        // here.
        assertPrintedStart(printed, "event event_scan_device {\"isCompleted\":false,\"address\":\"C0:FF:EE:00:00:01\",\"name\":\"MY Glasses\",\"mRssi\":-55,\"mScanRecord\":[2,1,6,");
        assertPrintedStart(printed, "event event_scan_device {\"isCompleted\":false,\"address\":\"C0:FF:EE:00:00:02\",\"name\":\"MY Glasses 2\"");
        assertEquals("event event_scan_device {\"isCompleted\":true,\"address\":\"\",\"name\":\"\",\"mRssi\":-1,\"mScanRecord\":[],\"platform\":0}",
                printed.get(printed.size() - 1));
        // Five lines in all: the two replies, one event for each of the two glasses, and the
        // completion event.
        assertEquals(5, printed.size());
    }

    @Test
    public void stopScanEndsItEarly() throws Exception {
        List<String> printed = run("method_connection initialize",
                "method_scan_device startScan",
                "method_scan_device stopScan",
                "wait 300");
        assertPrinted(printed, "reply method_scan_device stopScan success true");
        // Even when stopScan comes right after startScan, the completion event still arrives and
        // is the last line.
        assertEquals("event event_scan_device {\"isCompleted\":true,\"address\":\"\",\"name\":\"\",\"mRssi\":-1,\"mScanRecord\":[],\"platform\":0}",
                printed.get(printed.size() - 1));
    }
}
