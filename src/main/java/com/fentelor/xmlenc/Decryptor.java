package com.fentelor.xmlenc;

import com.fentelor.xpath.XPath;

import java.security.GeneralSecurityException;
import java.security.Key;

import org.w3c.dom.Document;

/** SKELETON: decrypts an xenc:EncryptedData element of a document in place. */
public class Decryptor {
	public Decryptor(Document document, Key key, XPath location) {
	}

	public void decryptInPlace() throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}
}
