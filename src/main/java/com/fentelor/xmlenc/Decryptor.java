package com.fentelor.xmlenc;

import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.SecretKey;

import org.apache.xml.security.encryption.XMLCipher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Decrypts an xenc:EncryptedData element of a document in place, with the data
 * key itself (a secret key) or with the key that unwraps its xenc:EncryptedKey.
 */
public class Decryptor {
	static {
		org.apache.xml.security.Init.init();
	}

	private Document document;

	private Key key;

	private XPath location;

	public Decryptor(Document document, Key key, XPath location) {
		this.document = document;
		this.key = key;
		this.location = location;
	}

	public void decryptInPlace() throws XPathException, GeneralSecurityException {
		Element node = location.selectElement(document);

		try {
			XMLCipher cipher = XMLCipher.getInstance();
			if (key instanceof SecretKey) {
				cipher.init(XMLCipher.DECRYPT_MODE, key);
			} else {
				cipher.init(XMLCipher.DECRYPT_MODE, null);
				cipher.setKEK(key);
			}
			cipher.doFinal(document, node);
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneralSecurityException("Cannot decrypt " + location, e);
		}
	}
}
