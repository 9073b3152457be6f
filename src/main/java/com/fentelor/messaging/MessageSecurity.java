/*
 * Declares the in-place operations that secure a DOM message: sign and encrypt for outgoing
 * messages, verify and decrypt for incoming ones, and a combined call for each pair. Failures
 * surface as GeneralSecurityException or XmlMessageException.
 */
package com.fentelor.messaging;

import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlenc.KeyResolver;
import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xmlsig.SigningKey;
import com.fentelor.xmlsig.VerifyingKey;

import java.security.GeneralSecurityException;
import java.security.Key;

import org.w3c.dom.Document;
import org.xmltrustcenter.verifier.TrustVerifier;

/** Signs, encrypts, verifies and decrypts XML messages in place. */
public interface MessageSecurity {
	void sign(Document message, SigningKey signingKey, KeyInfo keyInfo)
			throws GeneralSecurityException, XmlMessageException;

	/**
	 * SOAPMessage passes null for the key-encryption key, its algorithm and the KeyInfo when only
	 * a data key is used.
	 */
	void encrypt(Document message, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo)
			throws GeneralSecurityException, XmlMessageException;

	void signAndEncrypt(Document message, SigningKey signingKey,
			KeyInfo signingKeyInfo, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo encryptingKeyInfo)
			throws GeneralSecurityException, XmlMessageException;

	/**
	 * Returns one MessageValidity per signature checked; SOAPMessage passes only a trust verifier,
	 * with a null verifying key.
	 */
	MessageValidity[] verify(Document message, TrustVerifier trustVerifier,
			VerifyingKey verifyingKey) throws GeneralSecurityException,
			XmlMessageException;

	void decrypt(Document message, Key decryptionKey, KeyResolver keyResolver)
			throws GeneralSecurityException, XmlMessageException;

	MessageValidity[] verifyAndDecrypt(Document message,
			TrustVerifier trustVerifier, VerifyingKey verifyingKey,
			Key decryptionKey, KeyResolver keyResolver)
			throws GeneralSecurityException, XmlMessageException;
}
