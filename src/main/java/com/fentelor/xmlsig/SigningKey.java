/*
 * Signs byte arrays with SHA256withRSA under a private key that SigningKeyFactory has already
 * checked is RSA, and reports the matching XML Signature algorithm URI.
 */
package com.fentelor.xmlsig;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/** A private key that signs with RSA and SHA-256. */
public class SigningKey {
	private static final String ALGORITHM_URI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	private PrivateKey key;

	SigningKey(PrivateKey key) {
		this.key = key;
	}

	public String getAlgorithmUri() {
		return ALGORITHM_URI;
	}

	public byte[] sign(byte[] data) throws GeneralSecurityException {
		// A fresh Signature object per call means a SigningKey keeps no signing state between
		// calls.
		java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(data);
		return s.sign();
	}
}
