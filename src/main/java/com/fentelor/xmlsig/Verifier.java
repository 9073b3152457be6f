/*
 * Checks an XML signature found at an XPath. The constructor resolves each ds:Reference URI to an
 * element and keeps those elements in an array parallel to the Reference cursors. verify
 * recomputes each reference's digest through its transforms and compares it with DigestValue; only
 * if all of them match does it check SignatureValue over SignedInfo, canonicalized by its
 * CanonicalizationMethod.
 */
package com.fentelor.xmlsig;

import com.fentelor.c14n.elements.InclusiveNamespacesElement;
import com.fentelor.datatypes.Base64;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.xmlsig.elements.CanonicalizationMethod;
import com.fentelor.xmlsig.elements.Signature;
import com.fentelor.xmlsig.elements.Transforms;
import com.fentelor.xmlsig.elements.transforms.CanonicalizationTransform;
import com.fentelor.xmlsig.elements.transforms.ExclusiveC14nTransform;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Verifies the XML signature at a location of a document. A Reference URI is
 * "" (the document element) or "#id" (the one element with that Id, id or ID
 * attribute).
 */
public class Verifier {
	private static final String URI = Signature.uri;

	private Document document;

	private DOMCursor signature;

	private DOMCursor signedInfo;

	private DOMCursor[] references;

	private Element[] referencedElements;

	public Verifier(Document document, XPath signatureLocation) throws XPathException {
		this.document = document;
		signature = new DOMCursor(signatureLocation.selectElement(document));
		// signedInfo starts as a copy of the signature cursor and is moved onto its child by the
		// check below, so signature itself stays on ds:Signature.
		signedInfo = signature.cloneCursor();
		if (!signature.atElement(URI, Signature.name)
				|| !signedInfo.moveToChild(URI, "SignedInfo")) {
			throw new XPathException("No ds:Signature with ds:SignedInfo at "
					+ signatureLocation, null);
		}

		ArrayList refs = new ArrayList();
		ArrayList elements = new ArrayList();
		// Each Reference cursor is cloned again when it is stored, because c keeps moving across
		// the sibling Reference elements.
		DOMCursor c = signedInfo.cloneCursor();
		for (boolean more = c.moveToChild(URI, "Reference"); more;
				more = c.moveToSibling(URI, "Reference")) {
			refs.add(c.cloneCursor());
			// A URI that cannot be resolved throws here, so a built Verifier always has one
			// element for each Reference, at the same index.
			elements.add(resolve(c.getAttribute("URI")));
		}
		if (refs.isEmpty()) {
			throw new XPathException("No ds:Reference at " + signatureLocation, null);
		}
		references = (DOMCursor[]) refs.toArray(new DOMCursor[refs.size()]);
		referencedElements = (Element[]) elements.toArray(new Element[elements.size()]);
	}

	/** The KeyInfo's key value, else the key of its first certificate; null when none. */
	public PublicKey getVerifyingKey() throws XPathException, GeneralSecurityException {
		KeyInfo keyInfo = KeyInfo.fromXml(signature);
		return (keyInfo == null) ? null : keyInfo.getPublicKey();
	}

	public X509Certificate[] getCertificateChain() throws XPathException, GeneralSecurityException {
		KeyInfo keyInfo = KeyInfo.fromXml(signature);
		return (keyInfo == null) ? null : keyInfo.getCertificateChain();
	}

	public Element[] getReferencedElements() {
		return referencedElements;
	}

	/**
	 * True when the digest of every Reference matches and the SignatureValue
	 * verifies with the key over the canonical SignedInfo.
	 */
	public boolean verify(VerifyingKey key) throws GeneralSecurityException {
		for (int i = 0; i < references.length; i++) {
			// Cloned so that moving to Transforms does not shift the stored Reference cursor,
			// which decode reads below.
			DOMCursor c = references[i].cloneCursor();
			Transforms transforms;
			if (c.moveToChild(URI, "Transforms")) {
				transforms = Transforms.fromXml(c);
			} else {
				// When there is no Transforms element, Canonical XML 1.0 alone is applied before
				// digesting.
				transforms = new Transforms();
				transforms.addTransform(new CanonicalizationTransform());
			}
			byte[] digest = Signer.digest(transforms, new DOMCursor(referencedElements[i]),
					signature.getElement());
			// The first digest mismatch returns false at once, before the signature value is
			// checked.
			if (!MessageDigest.isEqual(digest, decode(references[i], "DigestValue"))) {
				return false;
			}
		}

		byte[] signedBytes = Signer.canonicalize(getCanonicalizer(), signedInfo);
		return key.verify(signedBytes, decode(signature, "SignatureValue"));
	}

	private Element resolve(String uri) throws XPathException {
		if ("".equals(uri)) {
			return document.getDocumentElement();
		}
		if (uri != null && uri.startsWith("#")) {
			NodeList nodes = XPath.fromID(uri.substring(1)).evaluate(document);
			if (nodes.getLength() == 1) {
				return (Element) nodes.item(0);
			}
		}
		throw new XPathException("Cannot resolve the Reference URI " + uri
				+ " to one element", null);
	}

	private CanonicalizationTransform getCanonicalizer() throws GeneralSecurityException {
		DOMCursor c = signedInfo.cloneCursor();
		// An absent CanonicalizationMethod yields null, which matches neither constant and ends in
		// NoSuchAlgorithmException.
		String algorithm = c.moveToChild(URI, "CanonicalizationMethod")
				? c.getAttribute("Algorithm") : null;
		if (CanonicalizationMethod.CanonicalizationUri.equals(algorithm)) {
			return new CanonicalizationTransform();
		}
		if (ExclusiveC14nTransform.algorithmUri.equals(algorithm)) {
			ExclusiveC14nTransform t = new ExclusiveC14nTransform();
			// The InclusiveNamespaces extension is read from under CanonicalizationMethod,
			// starting from an empty prefix list.
			t.setExtension(new InclusiveNamespacesElement(Collections.EMPTY_LIST).fromXml(c));
			return t;
		}
		throw new NoSuchAlgorithmException("Unsupported CanonicalizationMethod: " + algorithm);
	}

	private static byte[] decode(DOMCursor parent, String name) throws SignatureException {
		DOMCursor c = parent.cloneCursor();
		try {
			// A missing child and text that Base64 rejects both end in the same
			// SignatureException; surrounding whitespace is trimmed first.
			if (c.moveToChild(URI, name)) {
				return Base64.decode(c.getText().trim());
			}
		} catch (IllegalArgumentException e) {
			// not base64: reported below
		}
		throw new SignatureException("No base64 ds:" + name + " in " + parent);
	}
}
