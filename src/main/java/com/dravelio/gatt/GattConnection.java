/*
 * Process-wide holder for the main BluetoothGatt, a second BluetoothGatt, and the usable write
 * size derived from the negotiated MTU; that size is 20 until applyMtuLimit runs.
 */
package com.dravelio.gatt;

import android.bluetooth.BluetoothGatt;

public class GattConnection {

    public BluetoothGatt gatt;
    public int mtu;

    public static class InstanceHolder {
        public static final GattConnection sInstance = new GattConnection();

        static {
            sInstance.mtu = 20; // 默认 mtu
        }
    }

    public static GattConnection getInstance() {
        return InstanceHolder.sInstance;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getMtu() {
        return mtu;
    }

    public BluetoothGatt getOtherGatt() {
        return otherGatt;
    }

    public BluetoothGatt otherGatt;

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void setOtherGatt(BluetoothGatt otherGatt) {
        this.otherGatt = otherGatt;
    }

    public void applyMtuLimit(int mtu) {
        int m = 240;
        if (m < mtu) {
            mtu = m;
        }
        // Caps the MTU at 240, removes the 3-byte ATT header and rounds down to a multiple of 4:
        // an MTU of 247 gives 236, and 185 gives 180.
        mtu -= 3;
        this.mtu = mtu - mtu % 4; // 屏蔽 mtu 的后两位
    }
}
