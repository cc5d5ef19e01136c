/*
 * Registers the BouncyCastle provider with the JCA once, when this class is first initialized.
 */
package app.device;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class SecurityProviderSetup {

    static {
        // 在类加载时注册 BouncyCastle SecurityProvider
        Security.addProvider(new BouncyCastleProvider());
    }
}
