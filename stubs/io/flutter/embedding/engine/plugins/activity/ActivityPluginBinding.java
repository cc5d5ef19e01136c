/*
 * Stand-in for the Flutter engine (not served): gives an ActivityAware plugin the Activity it is
 * attached to. A host builds one as `() -> activity`.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {

    Activity getActivity();
}
