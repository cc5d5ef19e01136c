/*
 * Stand-in for the Flutter engine (not served): a named event channel on a messenger. Setting a
 * stream handler registers it under the channel name; a listener attached through the messenger
 * gets the events the handler sends to its sink.
 */
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler unregisters the channel. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Where a stream handler sends its events, one call per event. */
    public interface EventSink {
        void success(Object event);
    }
}
