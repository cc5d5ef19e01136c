/*
 * Sends a fixed four-byte control frame through the connection's writer as a background task. Mode
 * 0 sends AA BB 01 00 and any other mode sends AA BB 05 00, and onResult logs the Boolean outcome
 * under the matching label.
 */
package app.device;

import ota.BtOtaManager;

import util.BackgroundTask;

/**
 * Sends a 4-byte AA BB command (0x01 in mode 0, otherwise 0x05) in a background thread.
 */
public final class ConnectionCommand extends BackgroundTask {

    /**
     * The Connection.
     */
    public final DeviceConnection connection;
    /**
     * Selects the frame. Only 0 is special, and every other value takes the default branch in both
     * call and onResult.
     */
    public final int mode;

    /**
     * Instantiates a new connection command.
     *
     * @param connection the connection
     * @param mode       0 sends 0x01, anything else sends 0x05
     */
    public ConnectionCommand(DeviceConnection connection, int mode) {
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public final Boolean call() {
        switch (mode) {
            case 0: {

                Boolean result = Boolean.FALSE;

                DeviceConnection cnn = connection;
                // Mode 0 checks for a writer first and returns FALSE when none is set, without
                // writing.
                if (cnn.writer != null) {
                    PacketBuilder buffer = new PacketBuilder(4);
                    buffer.putByte((byte) 0xAA);
                    buffer.putByte((byte) 0xBB);
                    buffer.putByte((byte) 0x01);
                    buffer.putByte((byte) 0x00);



                    result = cnn.writer.onWrite((byte[]) buffer.data);
                }
                return result;
            }
            // This branch writes directly through connection.writer.
            default: {
                PacketBuilder buffer = new PacketBuilder(4);
                buffer.putByte((byte) 0xAA);
                buffer.putByte((byte) 0xBB);
                buffer.putByte((byte) 0x05);
                buffer.putByte((byte) 0x00);
                return connection.writer.onWrite((byte[]) buffer.data);
            }
        }
    }

    @Override
    public final void onResult(Object result) {
        switch (mode) {
            case 0: {
                // The cast relies on result being the Boolean returned by call.
                BtOtaManager.info("onResponse: send0x01 -> " + (Boolean) result);
                break;
            }
            default: {
                BtOtaManager.info("onResponse: send0x05 -> " + (Boolean) result);
                break;
            }
        }
    }
}
