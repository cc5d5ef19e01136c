/*
 * Creates one shared Gson on the first get call and returns that same instance afterwards.
 */
package com.dravelio.dravelio_glasses_ble_plugin.common;

import com.google.gson.Gson;

public class GsonUtils {

    public static Gson gson;


    public static Gson get() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
