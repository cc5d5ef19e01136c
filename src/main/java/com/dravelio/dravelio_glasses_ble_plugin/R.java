package com.dravelio.dravelio_glasses_ble_plugin;

public final class R {
}
