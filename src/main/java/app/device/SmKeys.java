/*
 * Rebuilds the SM2 private and public keys from three stored byte arrays in KeyParts. Each method
 * copies the parts, XORs every byte of each part with that part's own constant and joins them in
 * order 1, 2, 3. It then round-trips the result through an uppercase hex string back to bytes. The
 * private key is read as an unsigned big integer and the public key as an encoded point on
 * SM2Util.CURVE, and both are bound to SM2Util.DOMAIN_PARAMS.
 */
package app.device;

import com.android.mltcode.paycertification.sm2.SM2Util;

import java.math.BigInteger;

import keys.KeyParts;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.pqc.legacy.math.linearalgebra.ByteUtils;

import util.ByteTools;

public final class SmKeys {

    public static SmKeys instance;

    /**
     * Rebuilds the SM2 private key from its three masked parts.
     */
    public static ECPrivateKeyParameters loadPrivateKey() {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Each part is stored XOR-masked with its own byte
        byte[] part1 = KeyParts.privateKeyPart1.clone();
        for (int i = 0; i < part1.length; i++) {
            part1[i] ^= 0x24;
        }
        byte[] part2 = KeyParts.privateKeyPart2.clone();
        for (int i = 0; i < part2.length; i++) {
            part2[i] ^= 0x59;
        }
        byte[] part3 = KeyParts.privateKeyPart3.clone();
        for (int i = 0; i < part3.length; i++) {
            part3[i] ^= 0x66;
        }
        // Parts are joined in order 1, 2, 3, and changing the order changes the key.
        byte[] keyBytes = ByteTools.combine(ByteTools.combine(part1, part2), part3);
        String hex;
        if (keyBytes != null && keyBytes.length > 0) {
            char[] chars = new char[keyBytes.length << 1];
            int pos = 0;
            for (int i = 0; i < keyBytes.length; i++) {
                byte b = keyBytes[i];
                // The & 0xf drops the sign extension of negative bytes, so 0xF3 (-13) gives -1 &
                // 0xf = 15 ('F'), and then 3 from the low nibble.
                chars[pos] = hexDigits[b >> 4 & 0xf];
                chars[pos + 1] = hexDigits[b & 0xf];
                pos += 2;
            }
            hex = new String(chars);
        } else {
            hex = "";
        }
        byte[] decoded = ByteUtils.fromHexString(hex);
        // Signum 1 reads the bytes as unsigned, so a leading byte with its top bit set still gives
        // a positive scalar.
        BigInteger value = new BigInteger(1, decoded);
        ECDomainParameters parameters = SM2Util.DOMAIN_PARAMS;
        return new ECPrivateKeyParameters(value, parameters);
    }

    /**
     * Rebuilds the SM2 public key from its three masked parts.
     */
    public static ECPublicKeyParameters loadPublicKey() {
        SM2P256V1Curve curve = SM2Util.CURVE;
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Each part is stored XOR-masked with its own byte
        byte[] part1 = KeyParts.publicKeyPart1.clone();
        for (int i = 0; i < part1.length; i++) {
            part1[i] ^= 0x24;
        }
        // Each part has the same XOR constant as in loadPrivateKey.
        byte[] part2 = KeyParts.publicKeyPart2.clone();
        for (int i = 0; i < part2.length; i++) {
            part2[i] ^= 0x59;
        }
        byte[] part3 = KeyParts.publicKeyPart3.clone();
        for (int i = 0; i < part3.length; i++) {
            part3[i] ^= 0x66;
        }
        byte[] keyBytes = ByteTools.combine(ByteTools.combine(part1, part2), part3);
        String hex;
        if (keyBytes != null && keyBytes.length > 0) {
            char[] chars = new char[keyBytes.length << 1];
            int pos = 0;
            for (int i = 0; i < keyBytes.length; i++) {
                byte b = keyBytes[i];
                chars[pos] = hexDigits[b >> 4 & 0xf];
                chars[pos + 1] = hexDigits[b & 0xf];
                pos += 2;
            }
            hex = new String(chars);
        } else {
            hex = "";
        }
        // decodePoint accepts only a valid encoded point for this curve and throws
        // IllegalArgumentException for other bytes.
        ECPoint point = curve.decodePoint(ByteUtils.fromHexString(hex));
        ECDomainParameters parameters = SM2Util.DOMAIN_PARAMS;
        return new ECPublicKeyParameters(point, parameters);
    }
}
