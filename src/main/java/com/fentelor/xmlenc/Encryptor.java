/*
 * Selects one element by XPath and sets up an XMLCipher with the data algorithm and key. When a
 * key-encryption key is given, the data key is wrapped into an EncryptedKey and placed in the
 * EncryptedData's KeyInfo. doFinal then replaces the element, or only its content, in the
 * document. Everything is fixed at construction except content encryption, which must be set
 * before encryptInPlace.
 */
package com.fentelor.xmlenc;

import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.util.Namespaces;
import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.Key;

import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encrypts an element of a document, or its content, in place into an
 * xenc:EncryptedData. With a key-encryption key the data key travels wrapped
 * in an xenc:EncryptedKey, which holds the given KeyInfo; without one the
 * receiver must already hold the data key.
 */
public class Encryptor {
	static {
		// The Apache XML Security library must be initialised before XMLCipher is used; the static
		// block runs this once, when the class loads.
		org.apache.xml.security.Init.init();
	}

	private Document document;

	private Key dataKey;

	private AlgorithmType dataAlgorithm;

	private Key keyEncryptionKey;

	private AlgorithmType keyEncryptionAlgorithm;

	private KeyInfo keyInfo;

	/**
	 * False by default, so the selected element itself is replaced; true keeps the element and
	 * encrypts only its children.
	 */
	private boolean contentEncryption;

	public Encryptor(Document document, Key dataKey, AlgorithmType dataAlgorithm,
			Key keyEncryptionKey, AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) {
		this.document = document;
		this.dataKey = dataKey;
		this.dataAlgorithm = dataAlgorithm;
		this.keyEncryptionKey = keyEncryptionKey;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.keyInfo = keyInfo;
	}

	public void setContentEncryption(boolean contentEncryption) {
		this.contentEncryption = contentEncryption;
	}

	public void encryptInPlace(XPath location) throws XPathException, GeneralSecurityException {
		Element node = location.selectElement(document);

		try {
			XMLCipher cipher = XMLCipher.getInstance(dataAlgorithm.getUri());
			cipher.init(XMLCipher.ENCRYPT_MODE, dataKey);

			if (keyEncryptionKey != null) {
				XMLCipher keyCipher = XMLCipher.getInstance(keyEncryptionAlgorithm.getUri());
				keyCipher.init(XMLCipher.WRAP_MODE, keyEncryptionKey);
				// The key wrapped here is the same dataKey the data cipher was initialised with,
				// so unwrapping it gives the receiver the key that decrypts the data.
				EncryptedKey encryptedKey = keyCipher.encryptKey(document, dataKey);

				if (keyInfo != null) {
					/* XMLCipher copies the KeyInfo element into the EncryptedKey it writes. */
					Element holder = document.createElementNS(Namespaces.XMLENC.getUri(), "EncryptedKey");
					// toXml appends ds:KeyInfo under the holder, so the holder's first child is
					// that ds:KeyInfo; the holder element is never inserted into the document.
					keyInfo.toXml(new DOMWriteCursor(holder));
					encryptedKey.setKeyInfo(new org.apache.xml.security.keys.KeyInfo(
							(Element) holder.getFirstChild(), null));
				}

				org.apache.xml.security.keys.KeyInfo dataKeyInfo =
						new org.apache.xml.security.keys.KeyInfo(document);
				dataKeyInfo.add(encryptedKey);
				cipher.getEncryptedData().setKeyInfo(dataKeyInfo);
			}

			cipher.doFinal(document, node, contentEncryption);
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneralSecurityException("Cannot encrypt " + location, e);
		}
	}
}
