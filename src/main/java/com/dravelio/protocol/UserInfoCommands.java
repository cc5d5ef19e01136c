/*
 * Packs five CRPUserInfo fields into a module 1, op 0 payload of one byte each, in the order
 * height, weight, age, gender and step length. Each cast keeps only the low 8 bits, and a null
 * user yields null.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.bean.CRPUserInfo;

/**
 * User-info command builders (Module 1, op 0).
 */
public class UserInfoCommands {

    public static byte[] buildUserInfo(CRPUserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        byte[] payload = new byte[]{
                (byte) userInfo.getHeight(),
                (byte) userInfo.getWeight(),
                (byte) userInfo.getAge(),
                (byte) userInfo.getGender(),
                (byte) userInfo.getStepsLength(),
        };
        return PacketBuilder.buildPacketWithPayload(1, 0, payload);
    }
}
