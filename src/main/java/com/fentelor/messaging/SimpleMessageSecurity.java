/*
 * Applies and checks XML signatures and XML encryption on a DOM message that is either a SOAP
 * envelope or a plain document. sign finds the target element (a configured XPath, or else the
 * Body's first child or the cursor's top position), reads an id-like attribute for the reference
 * and signs in place. encrypt encrypts the Body content or the top element. signAndEncrypt runs
 * sign then encrypt. verifyAndDecrypt first decrypts EncryptedData at the body content, then finds
 * signatures and reports one MessageValidity per signature rather than throwing on a bad one.
 */
package com.fentelor.messaging;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.resource.DOMOperations;
import com.fentelor.util.InternalRuntimeException;
import com.fentelor.util.Namespaces;
import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlenc.Decryptor;
import com.fentelor.xmlenc.Encryptor;
import com.fentelor.xmlenc.KeyResolver;
import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xmlsig.Signer;
import com.fentelor.xmlsig.SigningKey;
import com.fentelor.xmlsig.Verifier;
import com.fentelor.xmlsig.VerifyingKey;
import com.fentelor.xmlsig.VerifyingKeyFactory;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xmltrustcenter.verifier.TrustVerificationException;
import org.xmltrustcenter.verifier.TrustVerifier;

/**
 * An implementation of MessageSecurity.
 */
public class SimpleMessageSecurity implements MessageSecurity {
	/**
	 * Namespace URIs and prefixes used to match and name SOAP, signature and encryption elements.
	 */
	private static final String SOAP_URI = Namespaces.SOAPENV.getUri();

	private static final String SOAP_PREFIX = Namespaces.SOAPENV.getPrefix();

	private static final String XMLSIG_URI = Namespaces.XMLSIG.getUri();

	private static final String XMLSIG_PREFIX = Namespaces.XMLSIG.getPrefix();

	private static final String XMLENC_URI = Namespaces.XMLENC.getUri();

	private static final String XMLENC_PREFIX = Namespaces.XMLENC.getPrefix();

	private static final String SOAP_ENVELOPE = "Envelope";

	private static final String SOAP_HEADER = "Header";

	private static final String SOAP_BODY = "Body";

	private static final String SOAP_FAULT = "Fault";

	/**
	 * Prefix-to-URI pairs for the SOAP and signature namespaces, filled once by the static block
	 * below.
	 */
	private static final Map NS_MAPPINGS = new HashMap();

	static {
		NS_MAPPINGS.put(SOAP_PREFIX, SOAP_URI);
		NS_MAPPINGS.put(XMLSIG_PREFIX, XMLSIG_URI);
	}

	private String soapActor;

	/**
	 * Held in milliseconds and returned by getValidityInterval().
	 */
	private long validityMillis;

	/*
	 * Only sign-then-encrypt message security is currently supported.
	 */
	private boolean signBeforeEncrypt = true;

	/**
	 * When null, sign targets the body content and appends the signature after its existing
	 * children.
	 */
	private XPath signingLocation;

	/**
	 * Consulted only when signingLocation is set; otherwise sign forces insertion after.
	 */
	private boolean signInsertBefore;

	/**
	 * When true, sign requests exclusive canonicalization with an empty inclusive-prefix list.
	 */
	private boolean useExclusiveC14N;

	/**
	 * When set, every element it selects is treated as a signature; otherwise only a Signature
	 * child of the body content is checked.
	 */
	private XPath verifyingLocation;

	public void setSOAPActor(String soapActor) {
		this.soapActor = soapActor;
	}

	public String getSOAPActor() {
		return soapActor;
	}

	/**
	 * Rejecting false keeps the field at its initial true, so signAndEncrypt takes only its
	 * sign-first branch.
	 */
	public void setSignBeforeEncrypt(boolean signBeforeEncrypt) {
		if (!signBeforeEncrypt) {
			throw new IllegalArgumentException(
					"only signBeforeEncrypt=true is currently supporte");
		}
		this.signBeforeEncrypt = signBeforeEncrypt;
	}

	public boolean getSignBeforeEncrypt() {
		return signBeforeEncrypt;
	}

	public long getValidityInterval() {
		return validityMillis;
	}

	public void getValidityInterval(long validityMillis) {
		this.validityMillis = validityMillis;
	}

	public XPath getSigningLocation() {
		return signingLocation;
	}

	public void setSigningLocation(XPath signingLocation) {
		this.signingLocation = signingLocation;
	}

	public boolean getSigningLocationInsertBefore() {
		return signInsertBefore;
	}

	public void setSigningLocationInsertBefore(boolean signInsertBefore) {
		this.signInsertBefore = signInsertBefore;
	}

	public void setUseExclusiveCanonicalization(boolean useExclusiveC14N) {
		this.useExclusiveC14N = useExclusiveC14N;
	}

	public boolean getUseExclusiveCanonicalization() {
		return useExclusiveC14N;
	}

	public XPath getVerifyingLocation() {
		return verifyingLocation;
	}

	public void setVerifyingLocation(XPath verifyingLocation) {
		this.verifyingLocation = verifyingLocation;
	}

	public void sign(Document message, SigningKey signingKey, KeyInfo keyInfo)
			throws GeneralSecurityException, XmlMessageException {
		// A null key makes signing a no-op, so signAndEncrypt can be called with encryption only.
		if (signingKey == null) {
			return;
		}

		DOMWriteCursor c = new DOMWriteCursor(message);

		boolean insertBefore = signInsertBefore;
		XPath sigLoc = signingLocation;

		if (sigLoc != null) {
			// A configured location that matches nothing is an error, not a fallback to the body.
			if (!c.moveToXPath(sigLoc)) {
				throw new XmlMessageException(
						"Signing location not found: " + sigLoc);
			}
		} else {
			moveToBodyContent(c);

			/*
			 * When no signature location is specified, then the signature is
			 * "enveloped" as the last content in the target element of the
			 * attached SOAP envelope.
			 */
			insertBefore = false;
			// The cursor's current position is recorded as an XPath so the signer can find the
			// insertion point in the same document.
			sigLoc = c.createXPath();
		}

		String id = null;
		XPath refLoc = null;

		if (SOAPMessage.isSOAPMessage(message)) {
			// For SOAP the cursor is moved to the body content even when a signing location was
			// configured, so the reference always targets the Body's first child and that element
			// must carry an id.
			moveToBodyContent(c);
			id = getBodyID(c);

			if (id == null) {
				throw new XmlMessageException(
						"An id attribute must appear on the signed element "
								+ "when SOAP enveloping is used: " + c);
			}
		} else {
			// Outside SOAP the id is read from wherever the cursor sits; with no id, refLoc stays
			// null and no reference is added here.
			id = getBodyID(c);
		}

		if (id != null) {
			refLoc = XPath.fromID(id);
		}

		Signer signer = new Signer(c.getDocument(), signingKey, keyInfo);

		if (useExclusiveC14N) {
			signer.useExclusiveCanonicalizer(Collections.EMPTY_LIST);
		}

		if (refLoc != null) {
			signer.addReference(refLoc);
		}

		try {
			// XPathException is wrapped as unchecked because both paths were produced or validated
			// above.
			signer.signInPlace(sigLoc, insertBefore);
		} catch (XPathException e) {
			throw new InternalRuntimeException(e);
		}
	}

	public void encrypt(Document message, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo)
			throws GeneralSecurityException, XmlMessageException {
		// A null data key skips encryption, mirroring sign's null-key rule.
		if (dataEncryptionKey == null) {
			return;
		}

		DOMWriteCursor c = new DOMWriteCursor(message);
		// True leaves the cursor on the SOAP Body; false leaves it at the top position.
		boolean isSOAP = moveToBodyParent(c);
		XPath bodyLoc = c.createXPath();

		// Null algorithms fall back to TRIPLEDES for data and RSA1_5 for the key.
		if (dataEncryptionAlgorithm == null) {
			dataEncryptionAlgorithm = AlgorithmType.TRIPLEDES;
		}
		if (keyEncryptionAlgorithm == null) {
			keyEncryptionAlgorithm = AlgorithmType.RSA1_5;
		}

		Encryptor encryptor = new Encryptor(c.getDocument(),
				dataEncryptionKey, dataEncryptionAlgorithm, keyEncryptionKey,
				keyEncryptionAlgorithm, keyInfo);

		try {
			if (isSOAP) {
				// Content encryption is requested only for SOAP, where bodyLoc is the Body element
				// itself.
				encryptor.setContentEncryption(true);
			}

			encryptor.encryptInPlace(bodyLoc);
		} catch (XPathException e) {
			throw new InternalRuntimeException(e);
		}
	}

	public void signAndEncrypt(Document message, SigningKey signingKey,
			KeyInfo signingKeyInfo, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo encryptingKeyInfo)
			throws GeneralSecurityException, XmlMessageException {
		if (signBeforeEncrypt) {
			sign(message, signingKey, signingKeyInfo);
			encrypt(message, dataEncryptionKey, dataEncryptionAlgorithm,
					keyEncryptionKey, keyEncryptionAlgorithm, encryptingKeyInfo);
		} else {
			encrypt(message, dataEncryptionKey, dataEncryptionAlgorithm,
					keyEncryptionKey, keyEncryptionAlgorithm, encryptingKeyInfo);
			sign(message, signingKey, signingKeyInfo);
		}
	}

	/**
	 * Null key and resolver make verifyAndDecrypt skip its decryption step.
	 */
	public MessageValidity[] verify(Document message,
			TrustVerifier trustVerifier, VerifyingKey verifyingKey)
			throws GeneralSecurityException, XmlMessageException {
		/*
		 * Signatures are looked for in the body content of the message unless
		 * a verifying location has been configured.
		 */
		return verifyAndDecrypt(message, trustVerifier, verifyingKey, null,
				null);
	}

	public void decrypt(Document message, Key decryptionKey,
			KeyResolver keyResolver) throws GeneralSecurityException,
			XmlMessageException {
		try {
			// The signature results are discarded; with no trust verifier, verifyTrust is never
			// reached, and a TrustVerificationException is still wrapped as unchecked.
			verifyAndDecrypt(message, null, null, decryptionKey, keyResolver);
		} catch (TrustVerificationException e) {
			throw new InternalRuntimeException(e);
		}
	}

	public MessageValidity[] verifyAndDecrypt(Document message,
			TrustVerifier trustVerifier, VerifyingKey verifyingKey,
			Key decryptionKey, KeyResolver keyResolver)
			throws GeneralSecurityException, XmlMessageException {
		DOMCursor c = new DOMCursor(message);
		moveToBodyContent(c);

		// The resolver is asked only when no key was passed and the body content is EncryptedData.
		if (decryptionKey == null && keyResolver != null
				&& c.atElement(XMLENC_URI, "EncryptedData")) {
			decryptionKey = keyResolver.resolveKey(c.getElement());
		}

		if (decryptionKey != null && c.atElement(XMLENC_URI, "EncryptedData")) {
			// The path is taken before decryption so an error names where the encrypted element
			// was.
			XPath xpath = c.createXPath();

			try {
				Decryptor decryptor = new Decryptor(c.getDocument(),
						decryptionKey, xpath);

				decryptor.decryptInPlace();
			} catch (Exception e) {
				// Any failure in decryption becomes an XmlMessageException carrying that path and
				// the cause.
				throw cannotProcess(xpath, e);
			}
		}

		ArrayList validityList = new ArrayList();
		// Signatures are located after decryption, so one inside the encrypted content is found.
		DOMCursor[] sigLocations = getSigLocations(message);

		for (int i = 0; i < sigLocations.length; i++) {
			c = sigLocations[i];
			MessageValidity validity = null;

			try {
				KeyInfo keyInfo = null;
				Verifier sigVerifier = getVerifier(c);
				// An explicit verifying key overrides the key carried in the signature.
				VerifyingKey key = verifyingKey;

				if (key == null) {
					PublicKey publicKey = sigVerifier.getVerifyingKey();

					if (publicKey == null) {
						throw isInvalid(c, "no verifying key is available");
					}

					key = VerifyingKeyFactory
							.makeVerifyingKey(publicKey);
				}

				keyInfo = verifierToKeyInfo(sigVerifier);

				// The validity is built before verification so later failures keep the key
				// information in the result.
				validity = new MessageValidity(message, "signature", keyInfo,
						null, c.getElement(),
						sigVerifier.getReferencedElements());

				// Trust is checked only when the value verifies and both a trust verifier and key
				// information exist.
				if (!sigVerifier.verify(key)) {
					validity.setInvalid(new SignatureException(
							"signature value does not verify"));
				} else if (trustVerifier != null && keyInfo != null) {
					keyInfo.verifyTrust(trustVerifier);
				}
			} catch (Exception e) {
				if (validity != null) {
					validity.setInvalid(e);
				} else {
					validity = new MessageValidity(message, "signature", null,
							e, c.getElement(), null);
				}
			}

			validityList.add(validity);
		}

		MessageValidity[] v = new MessageValidity[validityList.size()];
		validityList.toArray(v);
		return v;
	}

	private Verifier getVerifier(DOMCursor c) throws XPathException,
			GeneralSecurityException {
		// A clone is walked so c stays on the Signature element for the fallback at the end.
		DOMCursor cc = c.cloneCursor();

		// Special case: a SOAP message whose SignedInfo has exactly one Reference.
		if (SOAPMessage.isSOAPMessage(cc.getDocument())
				&& cc.moveToChild(XMLSIG_URI, "SignedInfo")
				&& cc.moveToChild(XMLSIG_URI, "Reference")
				&& !cc.moveToSibling(XMLSIG_URI, "Reference")) {
			String uri = cc.getAttribute("URI");

			// An empty or missing URI refers to the whole signed document, so verification runs on
			// the extracted body document instead of the envelope.
			if (uri == null || uri.length() == 0) {
				SOAPMessage msg = new SOAPMessage(cc.getDocument());
				DOMCursor root = new DOMCursor(msg.getBody());
				root.moveToParent(); // from <SOAPEnv:Body> element

				// The signature's path relative to the Envelope gets a leading slash so it can be
				// found in the document from extractBody.
				XPath xpath = c.createXPath(root);
				xpath.setXPath("/" + xpath.getXPath());

				Document doc = msg.extractBody();
				return new Verifier(doc, xpath);
			}
		}

		return new Verifier(c.getDocument(), c.createXPath());
	}

	private DOMCursor[] getSigLocations(Document message)
			throws XmlMessageException {
		// A configured verifying location returns all matching elements; otherwise at most one
		// Signature under the body content is returned, and an unsigned message yields an empty
		// array.
		DOMCursor c = new DOMCursor(message);

		if (verifyingLocation != null) {
			return c.evalToElements(verifyingLocation);
		}

		moveToBodyContent(c);

		if (c.moveToChild(XMLSIG_URI, "Signature")) {
			return new DOMCursor[] { c };
		}

		return new DOMCursor[0];
	}

	/**
	 * A certificate chain is preferred over a bare key; with neither, null is returned, and the
	 * validity then has no key information and trust is not checked.
	 */
	private KeyInfo verifierToKeyInfo(Verifier verifier)
			throws GeneralSecurityException {
		try {
			KeyInfo keyInfo = new KeyInfo();
			X509Certificate certs[] = verifier.getCertificateChain();

			if (certs != null && certs.length > 0) {
				keyInfo.setCertificateChain(certs);
			} else {
				PublicKey key = verifier.getVerifyingKey();

				if (key == null) {
					return null;
				}

				keyInfo.setKeyValue(key);
			}

			return keyInfo;
		} catch (XPathException e) {
			throw new InternalRuntimeException(e);
		}
	}

	/**
	 * Returns the value of the first attribute whose local name equals "id" ignoring case (id, ID,
	 * Id), in NamedNodeMap order; null when the cursor has no element or none matches.
	 */
	private String getBodyID(DOMWriteCursor c) {
		DOMOperations ops = DOMOperations.getInstance();
		Element e = c.getElement();

		if (e == null) {
			return null;
		}

		NamedNodeMap nm = e.getAttributes();

		for (int i = 0; i < nm.getLength(); i++) {
			Attr a = (Attr) nm.item(i);
			String name = ops.getLocalName(a);

			if ("id".equalsIgnoreCase(name)) {
				return a.getNodeValue();
			}
		}

		return null;
	}

	private XmlMessageException notSupported(DOMCursor c) {
		return isInvalid(c, "XML security element not supported");
	}

	private XmlMessageException isInvalid(DOMCursor c) {
		return isInvalid(c, "XML security element is invalid");
	}

	/**
	 * The cursor's string form is appended to locate the offending element.
	 */
	private XmlMessageException isInvalid(DOMCursor c, String msg) {
		return new XmlMessageException(msg + ' ' + c);
	}

	private XmlMessageException cannotProcess(DOMCursor c, Throwable e) {
		return cannotProcess(c.createXPath(), e);
	}

	private XmlMessageException cannotProcess(XPath xpath, Throwable e) {
		return new XmlMessageException(
				"Error processing XML security element, see cause exception "
						+ xpath.getXPath(), e);
	}

	/**
	 * Returns true with the cursor on Body for a SOAP envelope, throws if the envelope has no
	 * Body, and returns false leaving the cursor at the top.
	 */
	private boolean moveToBodyParent(DOMCursor c) {
		c.moveToTop();

		if (c.atElement(SOAP_URI, SOAP_ENVELOPE)) {
			if (!c.moveToChild(SOAP_URI, SOAP_BODY)) {
				throw new IllegalStateException("No SOAP Body element");
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Non-SOAP documents pass through with the cursor left at the top; an empty SOAP Body is an
	 * error.
	 */
	private void moveToBodyContent(DOMCursor c) throws XmlMessageException {
		if (moveToBodyParent(c)) {
			if (!c.moveToChild(1)) {
				throw new XmlMessageException("Missing body contents");
			}
		}
	}

	private void addAndMoveToSoapHeader(DOMWriteCursor c) {
		c.moveToTop();

		/*
		 * Add a SOAP Header as the first child unless one is already there.
		 */
		if (c.moveToChild(1)) {
			if (!c.atElement(SOAP_URI, SOAP_HEADER)) {
				c.addBefore(SOAP_URI, SOAP_PREFIX, SOAP_HEADER);
				// Steps back onto the header just inserted before the old first child.
				c.moveToSibling(-1);
			}
		} else {
			c.addUnder(SOAP_URI, SOAP_PREFIX, SOAP_HEADER);
			// With no children, the new header is the last child, so the cursor moves there.
			c.moveToChild(-1);
		}
	}
}
