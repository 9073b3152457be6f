/*
 * Admits only RSA private keys as signing keys, so any other key type throws
 * GeneralSecurityException naming its algorithm. SigningKey's constructor is package-private, so
 * this method is the public way to make one.
 */
package com.fentelor.xmlsig;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;

/** Makes signing keys; RSA keys are supported. */
public class SigningKeyFactory {
	public static SigningKey makeSigningKey(PrivateKey key) throws GeneralSecurityException {
		if (!(key instanceof RSAPrivateKey)) {
			throw new GeneralSecurityException("Unsupported signing key: " + key.getAlgorithm());
		}
		return new SigningKey(key);
	}
}
