/*
 * The host example: runs a script of channel calls against the plugin under Robolectric and
 * prints each reply and each event (see PluginHost for the script lines). Run from the project
 * root with
 *
 *   mvn -q test -Dtest=HostExample -Dscript=example/demo.script
 *
 * Its name keeps it out of the ordinary test run.
 */
package com.dravelio.dravelio_glasses_ble_plugin.example;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// MessageSender times its reply timeout with System.currentTimeMillis: instrumented, it follows
// the looper's clock.
@Config(instrumentedPackages = "com.dravelio.command2")
public class HostExample {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the script file: -Dscript=<path>");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginHost host = new PluginHost(activity, System.out);
        try {
            host.runScript(Files.readAllLines(Paths.get(script)));
        } finally {
            host.stop();
        }
    }
}
