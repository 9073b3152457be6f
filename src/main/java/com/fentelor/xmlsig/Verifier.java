package com.fentelor.xmlsig;

import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** SKELETON: verifies the XML signature at a location of a document. */
public class Verifier {
	public Verifier(Document document, XPath signatureLocation) throws XPathException {
	}

	public PublicKey getVerifyingKey() throws XPathException, GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public X509Certificate[] getCertificateChain() throws XPathException, GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public Element[] getReferencedElements() {
		throw new UnsupportedOperationException("not yet written");
	}

	public boolean verify(VerifyingKey key) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}
}
