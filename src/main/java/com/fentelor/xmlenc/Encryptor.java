package com.fentelor.xmlenc;

import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.Key;

import org.w3c.dom.Document;

/** SKELETON: encrypts an element of a document in place. */
public class Encryptor {
	public Encryptor(Document document, Key dataKey, AlgorithmType dataAlgorithm,
			Key keyEncryptionKey, AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) {
	}

	public void setContentEncryption(boolean contentEncryption) {
		throw new UnsupportedOperationException("not yet written");
	}

	public void encryptInPlace(XPath location) throws XPathException, GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}
}
