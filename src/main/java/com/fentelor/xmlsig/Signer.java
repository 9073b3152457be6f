package com.fentelor.xmlsig;

import com.fentelor.c14n.elements.InclusiveNamespacesElement;
import com.fentelor.datatypes.Base64;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.xmlsig.elements.CanonicalizationMethod;
import com.fentelor.xmlsig.elements.Signature;
import com.fentelor.xmlsig.elements.Transforms;
import com.fentelor.xmlsig.elements.transforms.CanonicalizationTransform;
import com.fentelor.xmlsig.elements.transforms.EnvelopedTransform;
import com.fentelor.xmlsig.elements.transforms.ExclusiveC14nTransform;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes an XML signature into a document: one Reference for each added XPath
 * (by the id attribute of the element it selects), or one Reference with URI ""
 * to the whole document when none was added.
 */
public class Signer {
	private static final String DIGEST_URI = "http://www.w3.org/2001/04/xmlenc#sha256";

	private static final String URI = Signature.uri;

	private static final String PREFIX = Signature.prefix;

	private Document document;

	private SigningKey signingKey;

	private KeyInfo keyInfo;

	private List inclusivePrefixes;

	private ArrayList references = new ArrayList();

	public Signer(Document document, SigningKey signingKey, KeyInfo keyInfo) {
		this.document = document;
		this.signingKey = signingKey;
		this.keyInfo = keyInfo;
	}

	/** Canonicalizes with exclusive c14n, keeping the given prefixes inclusive. */
	public void useExclusiveCanonicalizer(List inclusivePrefixes) {
		this.inclusivePrefixes = (inclusivePrefixes == null) ? Collections.EMPTY_LIST
				: inclusivePrefixes;
	}

	/** Records a reference; the XPath is evaluated when signing. */
	public void addReference(XPath xpath) {
		references.add(xpath);
	}

	/** Writes ds:Signature as the last child of the location, or just before it. */
	public void signInPlace(XPath location, boolean insertBefore)
			throws XPathException, GeneralSecurityException {
		DOMWriteCursor at = new DOMWriteCursor(location.selectElement(document));
		DOMWriteCursor sig = insertBefore ? at.addBefore(URI, PREFIX, Signature.name)
				: at.addUnder(URI, PREFIX, Signature.name);
		DOMWriteCursor signedInfo = sig.addUnder(URI, PREFIX, "SignedInfo");

		CanonicalizationTransform c14n = newCanonicalizer();
		DOMWriteCursor cm = signedInfo.addUnder(URI, PREFIX, "CanonicalizationMethod");
		cm.setAttribute("Algorithm", (inclusivePrefixes == null)
				? CanonicalizationMethod.CanonicalizationUri : ExclusiveC14nTransform.algorithmUri);
		if (inclusivePrefixes != null) {
			new InclusiveNamespacesElement(inclusivePrefixes).toXml(cm);
		}
		signedInfo.addUnder(URI, PREFIX, "SignatureMethod").setAttribute("Algorithm",
				signingKey.getAlgorithmUri());

		if (references.isEmpty()) {
			addReference(signedInfo, sig, "", document.getDocumentElement());
		}
		for (int i = 0; i < references.size(); i++) {
			Element e = ((XPath) references.get(i)).selectElement(document);
			String id = getId(e);
			if (id == null) {
				throw new XPathException("No Id, id or ID attribute on the element of "
						+ references.get(i), null);
			}
			addReference(signedInfo, sig, "#" + id, e);
		}

		DOMWriteCursor value = sig.addUnder(URI, PREFIX, "SignatureValue");
		if (keyInfo != null) {
			keyInfo.toXml(sig);
		}
		value.setText(Base64.encode(signingKey.sign(canonicalize(c14n, signedInfo))));
	}

	private void addReference(DOMWriteCursor signedInfo, DOMCursor sig, String uri,
			Element e) throws GeneralSecurityException {
		DOMWriteCursor ref = signedInfo.addUnder(URI, PREFIX, "Reference");
		ref.setAttribute("URI", uri);

		Transforms transforms = new Transforms();
		if ((e.compareDocumentPosition(sig.getElement())
				& Node.DOCUMENT_POSITION_CONTAINED_BY) != 0) {
			transforms.addTransform(new EnvelopedTransform());
		}
		transforms.addTransform(newCanonicalizer());
		transforms.toXml(ref);

		ref.addUnder(URI, PREFIX, "DigestMethod").setAttribute("Algorithm", DIGEST_URI);
		ref.addUnder(URI, PREFIX, "DigestValue").setText(
				Base64.encode(digest(transforms, new DOMCursor(e), sig.getElement())));
	}

	private CanonicalizationTransform newCanonicalizer() {
		if (inclusivePrefixes == null) {
			return new CanonicalizationTransform();
		}
		ExclusiveC14nTransform t = new ExclusiveC14nTransform();
		if (!inclusivePrefixes.isEmpty()) {
			t.setExtension(new InclusiveNamespacesElement(inclusivePrefixes));
		}
		return t;
	}

	/**
	 * The SHA-256 digest of the transformed element, whose enveloped-signature
	 * transforms remove the signature given; shared with Verifier.
	 */
	static byte[] digest(Transforms transforms, DOMCursor c, Element signature)
			throws GeneralSecurityException {
		NodeList signatures = c.getElement().getElementsByTagNameNS(URI, Signature.name);
		int index = 0;
		while (index < signatures.getLength() && signatures.item(index) != signature) {
			index++;
		}
		transforms.setSignatureIndex(index);
		byte[] b = transforms.transform(c);
		if (b == null) {
			throw new GeneralSecurityException("Transforms give no octet stream: " + transforms);
		}
		return MessageDigest.getInstance("SHA-256").digest(b);
	}

	/** The canonical bytes of an element in place in its document; shared with Verifier. */
	static byte[] canonicalize(CanonicalizationTransform c14n, DOMCursor c)
			throws GeneralSecurityException {
		byte[] b = c14n.transformToOctetStream(c);
		if (b == null) {
			throw new GeneralSecurityException("Cannot canonicalize " + c);
		}
		return b;
	}

	/** The Id, id or ID attribute of the element; null when it has none. */
	private static String getId(Element e) {
		String[] names = { "Id", "id", "ID" };
		for (int i = 0; i < names.length; i++) {
			if (e.hasAttribute(names[i])) {
				return e.getAttribute(names[i]);
			}
		}
		return null;
	}
}
