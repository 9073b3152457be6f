/*
 * Admits only RSA public keys as verifying keys and wraps them in VerifyingKey; any other key type
 * throws GeneralSecurityException naming its algorithm.
 */
package com.fentelor.xmlsig;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/** Makes verifying keys; RSA keys are supported. */
public class VerifyingKeyFactory {
	public static VerifyingKey makeVerifyingKey(PublicKey key) throws GeneralSecurityException {
		if (!(key instanceof RSAPublicKey)) {
			throw new GeneralSecurityException("Unsupported verifying key: " + key.getAlgorithm());
		}
		return new VerifyingKey(key);
	}
}
