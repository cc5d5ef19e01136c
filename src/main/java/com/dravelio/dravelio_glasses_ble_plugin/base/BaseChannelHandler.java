/*
 * Base for channel handlers, holding the Context given to bindActivity.
 */
package com.dravelio.dravelio_glasses_ble_plugin.base;

import android.content.Context;

public abstract class BaseChannelHandler {

    public Context context;

    public void bindActivity(Context context) {
        this.context = context;
    }
}
