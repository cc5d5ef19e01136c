/*
 * Channel names shared between the Flutter side and the native plugin. Each is the dravelio_glasses
 * prefix plus a slash and a suffix, and both sides must use identical strings for calls and events
 * to reach a handler.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

public interface ChannelNames {

    String GLASSES_PREFIX = "dravelio_glasses";

    // 常规方法通道
    // 1. 通用方法
    String METHOD_CONNECTION    = GLASSES_PREFIX + "/method_connection";

    // 2. glasses模块私有方法
    String METHOD_GLASSES       = GLASSES_PREFIX + "/method_glasses";

    // 扫描通道
    String METHOD_SCAN_DEVICE   = GLASSES_PREFIX + "/method_scan_device";
    /**
     * Scan results are streamed on this event channel, which is paired with the scan method
     * channel above.
     */
    String EVENT_SCAN_DEVICE    = GLASSES_PREFIX + "/event_scan_device";

    // 事件通道
    String EVENT_ACTION_RESULT         = GLASSES_PREFIX + "/event_action_result";
    String EVENT_AI_CONVERSATION       = GLASSES_PREFIX + "/event_ai_conversation";
    String EVENT_CONNECTION_STATE      = GLASSES_PREFIX + "/event_connection_state";
    String EVENT_DEVICE_BATTERY        = GLASSES_PREFIX + "/event_device_battery";
    String EVENT_FEATURE_STATE         = GLASSES_PREFIX + "/event_feature_state";
    String EVENT_LIVE_URL              = GLASSES_PREFIX + "/event_live_url";
    String EVENT_MEDIA_FILE_COUNT      = GLASSES_PREFIX + "/event_media_file_count";
    String EVENT_OTA_PROGRESS          = GLASSES_PREFIX + "/event_ota_progress";
    String EVENT_RUNNING_STATUS        = GLASSES_PREFIX + "/event_running_status";
    String EVENT_TRANSLATE_AUDIO_DATA  = GLASSES_PREFIX + "/event_translate_audio_data";
    String EVENT_WIFI_STATE            = GLASSES_PREFIX + "/event_wifi_state";
}
