package com.fentelor.xmlenc;

import java.security.GeneralSecurityException;
import java.security.Key;

import org.w3c.dom.Element;

/** Finds the key that decrypts an encrypted element. */
public interface KeyResolver {
	/**
	 * The data key itself, or the key that unwraps its xenc:EncryptedKey; null
	 * when there is none.
	 */
	Key resolveKey(Element encryptedData) throws GeneralSecurityException;
}
