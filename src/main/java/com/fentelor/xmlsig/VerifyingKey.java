/*
 * Checks SHA256withRSA signatures over byte arrays with a public key. The constructor is
 * package-private, so VerifyingKeyFactory, which admits only RSA keys, is the public way to make
 * one.
 */
package com.fentelor.xmlsig;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

/** A public key that verifies RSA with SHA-256 signatures. */
public class VerifyingKey {
	private PublicKey key;

	VerifyingKey(PublicKey key) {
		this.key = key;
	}

	public boolean verify(byte[] data, byte[] signature) throws GeneralSecurityException {
		java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
		s.initVerify(key);
		s.update(data);
		return s.verify(signature);
	}
}
