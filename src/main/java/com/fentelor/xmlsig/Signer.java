package com.fentelor.xmlsig;

import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.util.List;

import org.w3c.dom.Document;

/** SKELETON: writes an XML signature into a document. */
public class Signer {
	public Signer(Document document, SigningKey signingKey, KeyInfo keyInfo) {
	}

	public void useExclusiveCanonicalizer(List inclusivePrefixes) {
		throw new UnsupportedOperationException("not yet written");
	}

	public void addReference(XPath xpath) {
		throw new UnsupportedOperationException("not yet written");
	}

	public void signInPlace(XPath location, boolean insertBefore)
			throws XPathException, GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}
}
