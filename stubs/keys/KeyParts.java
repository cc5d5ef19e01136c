/*
 * Stand-in for the pay-certification SDK's key store (keys.KeyParts), which holds the SM2 key pair
 * in masked parts. This stand-in holds no key: every part is empty, so no key can be built from it.
 */
package keys;

public class KeyParts {
    public static final byte[] privateKeyPart1 = {};
    public static final byte[] privateKeyPart2 = {};
    public static final byte[] privateKeyPart3 = {};
    public static final byte[] publicKeyPart1 = {};
    public static final byte[] publicKeyPart2 = {};
    public static final byte[] publicKeyPart3 = {};
}
