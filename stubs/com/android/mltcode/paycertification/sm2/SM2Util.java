/*
 * Stand-in for the pay-certification SDK's SM2 parameters
 * (com.android.mltcode.paycertification.sm2): the standard sm2p256v1 curve (BouncyCastle's own
 * implementation) and its domain. Holds no key.
 */
package com.android.mltcode.paycertification.sm2;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;

public class SM2Util {
    private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    public static final SM2P256V1Curve CURVE = new SM2P256V1Curve();
    public static final ECDomainParameters DOMAIN_PARAMS = new ECDomainParameters(CURVE, CURVE.importPoint(X9.getG()), X9.getN(), X9.getH());
}
