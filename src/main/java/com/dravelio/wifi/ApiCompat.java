/*
 * Static one-line wrappers around platform calls, so callers can keep those calls behind their own
 * SDK checks; PrepareRunnable, for instance, calls clearCapabilities only when SDK_INT is 30 or
 * more.
 */
package com.dravelio.wifi;

import android.graphics.Insets;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 系统 API 的直接调用包装。
 */
public abstract class ApiCompat {
    /** 返回 API 30 对应的 SDK 扩展版本号。 */
    public static int sdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    /** 清空请求的全部能力要求。 */
    public static void clearCapabilities(NetworkRequest.Builder builder) {
        builder.clearCapabilities();
    }

    /** 清除视图的 insets 动画回调。 */
    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    /** 设置某类 window insets。 */
    public static void setInsets(WindowInsets.Builder builder, int type, Insets inset) {
        builder.setInsets(type, inset);
    }

    /** 清除 mask 指定的系统栏外观标志。 */
    public static void clearSystemBarsAppearance(WindowInsetsController controller, int mask) {
        // Appearance 0 combined with the mask turns off exactly the masked bits and leaves all
        // other appearance bits as they are.
        controller.setSystemBarsAppearance(0, mask);
    }

    /** 单行集合 info。 */
    public static AccessibilityNodeInfo.CollectionInfo rowCollectionInfo(int itemCount) {
        // CollectionInfo takes rows, then columns, so itemCount 4 gives one row of four columns,
        // not hierarchical.
        return new AccessibilityNodeInfo.CollectionInfo(1, itemCount, false);
    }

    /** 单行 item info。 */
    public static AccessibilityNodeInfo.CollectionItemInfo rowItemInfo(int position, boolean selected) {
        // Row 0 and column position, each spanning one cell; this pairs with rowCollectionInfo, so
        // position 2 is the third cell of the single row.
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, position, 1, selected);
    }

    /** 以 mask 8 设置系统栏外观。 */
    public static void setLightStatusBars(WindowInsetsController controller, int block) {
        // Only bits inside mask 8 change; any bits of block outside that mask have no effect.
        controller.setSystemBarsAppearance(block, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /** 单列集合 info。 */
    public static AccessibilityNodeInfo.CollectionInfo collectionInfo(int itemCount) {
        return new AccessibilityNodeInfo.CollectionInfo(itemCount, 1, false);
    }

    /** 单列 item info。 */
    public static AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo(int position, boolean selected) {
        // Mirror of rowItemInfo: row position and column 0, matching the single-column layout from
        // collectionInfo.
        return new AccessibilityNodeInfo.CollectionItemInfo(position, 1, 0, 1, selected);
    }

    /** 以 mask 16 设置系统栏外观。 */
    public static void setLightNavigationBars(WindowInsetsController controller, int block) {
        controller.setSystemBarsAppearance(block, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
