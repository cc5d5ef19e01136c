/*
 * Stand-in for the Flutter engine (not served): the in-process messenger between the host (the
 * engine's side) and the plugin. It maps each channel name to the handler the plugin set on it;
 * the host sends a method call to a named channel and gets the handler's reply on the Result it
 * gives, and listens on a named event channel with a sink of its own. No codec: arguments, replies
 * and events pass as the objects themselves.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();

    /** Called by MethodChannel and EventChannel; a null handler removes the channel. */
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Sends method(arguments) to the handler on channel; its reply arrives on result. A channel
     * with no method handler answers notImplemented; an exception thrown by the handler answers
     * error("error", message, null).
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            result.notImplemented();
            return;
        }
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", String.valueOf(e.getMessage()), null);
        }
    }

    /** Starts listening on an event channel; false when no stream handler is set on it. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, sink);
        return true;
    }

    /** The names of the event channels that have a stream handler now, sorted. */
    public List<String> eventChannels() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Object> entry : handlers.entrySet()) {
            if (entry.getValue() instanceof EventChannel.StreamHandler) {
                names.add(entry.getKey());
            }
        }
        Collections.sort(names);
        return names;
    }
}
