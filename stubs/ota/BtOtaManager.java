/*
 * Stand-in for the pay-certification SDK's internal logger (ota.BtOtaManager), not the glasses
 * SDK's BtOtaManager. It logs through logging.Logger.
 */
package ota;

import logging.Logger;

public class BtOtaManager {
    public static void info(String message) {
        Logger.log(message);
    }

    public static void debug(String message) {
        Logger.debug(message);
    }
}
