package com.fentelor.messaging;

import com.fentelor.resource.ResourceFactory;
import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xmlsig.SigningKeyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmltrustcenter.verifier.TrustVerifier;

/**
 * An XmlTransport that posts plain XML documents over HTTP(S). The hooks
 * (envelope, signing, verifying, encryption, decryption) work on the document
 * itself; XmlTransportSOAP overrides them to work on a SOAP envelope.
 */
public class XmlTransportNaked extends AbstractTransport {
	private static final MessageSecurity SECURITY = new SimpleMessageSecurity();

	protected List responseValidity = new ArrayList();

	private OutputStream debugOutput;

	private PrivateKey signingPrivateKey;

	private PublicKey signingPublicKey;

	private X509Certificate signingCert;

	private TrustVerifier trustVerifier;

	private boolean responseValidityExceptionsAllowed;

	private Key dataEncryptionKey;

	private AlgorithmType dataEncryptionAlgorithm;

	private Key keyEncryptionKey;

	private AlgorithmType keyEncryptionAlgorithm;

	private KeyInfo keyInfo;

	private Key dataDecryptionKey;

	public XmlTransportNaked(URL url) {
		super(url);
	}

	/** A transport that writes each request and response to debugOutput. */
	public XmlTransportNaked(URL url, OutputStream debugOutput) {
		super(url);
		this.debugOutput = debugOutput;
	}

	/** A transport that signs requests, the KeyInfo carrying the public key's value. */
	public XmlTransportNaked(URL url, PrivateKey signingPrivateKey, PublicKey signingPublicKey) {
		super(url);
		this.signingPrivateKey = signingPrivateKey;
		this.signingPublicKey = signingPublicKey;
	}

	/** A transport that signs requests, the KeyInfo carrying the certificate. */
	public XmlTransportNaked(URL url, PrivateKey signingPrivateKey, X509Certificate signingCert) {
		super(url);
		this.signingPrivateKey = signingPrivateKey;
		this.signingCert = signingCert;
	}

	/** The verifier that decides whether the certificates of the answer's signatures are trusted. */
	public void setTrustVerifier(TrustVerifier trustVerifier) {
		this.trustVerifier = trustVerifier;
	}

	/**
	 * When true, an answer whose signature does not verify is still given
	 * back; getResponseValidity tells why it is invalid.
	 */
	public void setResponseValidityExceptionsAllowed(boolean allowed) {
		this.responseValidityExceptionsAllowed = allowed;
	}

	public boolean getResponseValidityExceptionsAllowed() {
		return responseValidityExceptionsAllowed;
	}

	/** The validity of each signature of the last answer. */
	public MessageValidity[] getResponseValidity() {
		return (MessageValidity[]) responseValidity.toArray(new MessageValidity[responseValidity.size()]);
	}

	/** Encrypts requests with the data key; null sends them unencrypted. */
	public void setRequestEncryption(Key dataEncryptionKey, AlgorithmType dataEncryptionAlgorithm) {
		setRequestEncryption(dataEncryptionKey, dataEncryptionAlgorithm, null, null, null);
	}

	/** Encrypts requests with the data key, itself encrypted with the key-encryption key. */
	public void setRequestEncryption(Key dataEncryptionKey, AlgorithmType dataEncryptionAlgorithm,
			Key keyEncryptionKey, AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) {
		this.dataEncryptionKey = dataEncryptionKey;
		this.dataEncryptionAlgorithm = dataEncryptionAlgorithm;
		this.keyEncryptionKey = keyEncryptionKey;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.keyInfo = keyInfo;
	}

	/** Decrypts encrypted answers with this key; null leaves them as they are. */
	public void setResponseDecryptionKey(Key dataDecryptionKey) {
		this.dataDecryptionKey = dataDecryptionKey;
	}

	protected void clearContext() {
		responseValidity.clear();
	}

	/**
	 * Wraps, signs and encrypts a copy of the request, posts it and gives back
	 * the answer decrypted, verified and unwrapped. The answer is read even on
	 * an HTTP error status, since a SOAP Fault comes with 500.
	 */
	public Document call(Document request) throws IOException, XmlMessageException {
		clearContext();

		// A copy read back from its text, so that it signs as it will be read
		// and the caller's document is left as it was.
		Document doc = parse(toBytes(request));
		doc = addRequestEnvelope(doc);
		if (signingPrivateKey != null) {
			doc = signRequestEnvelope(doc, signingPrivateKey, signingPublicKey, signingCert);
		}
		if (dataEncryptionKey != null) {
			if (keyEncryptionKey == null) {
				doc = encryptRequestBody(doc, dataEncryptionKey, dataEncryptionAlgorithm);
			} else {
				doc = encryptRequestBody(doc, dataEncryptionKey, dataEncryptionAlgorithm,
						keyEncryptionKey, keyEncryptionAlgorithm, keyInfo);
			}
		}

		byte[] answer = post(toBytes(doc));
		// Whitespace is kept, so that a signed answer still verifies.
		Document response = parse(answer);
		if (dataDecryptionKey != null) {
			response = decryptResponseBody(response, dataDecryptionKey);
		}
		verifyResponseEnvelope(response, trustVerifier);
		return removeResponseEnvelope(response);
	}

	private byte[] post(byte[] body) throws IOException {
		debug(body);
		HttpURLConnection conn = (HttpURLConnection) getUrl().openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int status = conn.getResponseCode();
			InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("No answer from " + getUrl() + ": HTTP " + status);
			}
			byte[] answer;
			try {
				answer = in.readAllBytes();
			} finally {
				in.close();
			}
			debug(answer);
			return answer;
		} finally {
			conn.disconnect();
		}
	}

	private void debug(byte[] document) throws IOException {
		if (debugOutput != null) {
			debugOutput.write(document);
			debugOutput.write('\n');
			debugOutput.flush();
		}
	}

	private static byte[] toBytes(Document doc) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResourceFactory.getXMLResource().publish(doc, out);
		return out.toByteArray();
	}

	private static Document parse(byte[] text) throws IOException {
		return ResourceFactory.getXMLResource().parseXML(new ByteArrayInputStream(text), false);
	}

	/** No envelope: gives the document back. */
	protected Document addRequestEnvelope(Document inputDoc) throws XmlMessageException {
		return inputDoc;
	}

	/** No envelope: gives the document back. */
	protected Document removeResponseEnvelope(Document wrappedOutputDoc) throws XmlMessageException {
		return wrappedOutputDoc;
	}

	/** Signs the document itself. */
	protected Document signRequestEnvelope(Document request, PrivateKey signingPrivateKey,
			PublicKey signingPublicKey, X509Certificate signingCert) throws XmlMessageException {
		KeyInfo signingKeyInfo = null;
		if (signingCert != null) {
			signingKeyInfo = new KeyInfo();
			signingKeyInfo.setCertificateChain(new X509Certificate[] { signingCert });
		} else if (signingPublicKey != null) {
			signingKeyInfo = new KeyInfo();
			signingKeyInfo.setKeyValue(signingPublicKey);
		}
		try {
			SECURITY.sign(request, SigningKeyFactory.makeSigningKey(signingPrivateKey), signingKeyInfo);
			return request;
		} catch (GeneralSecurityException e) {
			throw new XmlMessageException("Could not sign request", e, request);
		}
	}

	/**
	 * Verifies the signatures of the document itself into responseValidity;
	 * the first invalid one throws unless validity exceptions are allowed.
	 */
	protected void verifyResponseEnvelope(Document response, TrustVerifier verifier)
			throws XmlMessageException {
		MessageValidity[] validity;
		try {
			validity = SECURITY.verify(response, verifier, null);
		} catch (GeneralSecurityException e) {
			throw new XmlMessageException("Could not verify response", e, response);
		}

		Exception e = null;
		for (int i = 0; i < validity.length; i++) {
			responseValidity.add(validity[i]);
			if (e == null) {
				e = validity[i].getReasonInvalid();
			}
		}

		if (e != null && !getResponseValidityExceptionsAllowed()) {
			if (e instanceof XmlMessageException) {
				throw (XmlMessageException) e;
			} else if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new XmlMessageException(e);
			}
		}
	}

	/** Encrypts the document element with the data key. */
	protected Document encryptRequestBody(Document request, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm) throws XmlMessageException {
		return encryptRequestBody(request, dataEncryptionKey, dataEncryptionAlgorithm, null, null, null);
	}

	/** Encrypts the document element, the data key encrypted with the key-encryption key. */
	protected Document encryptRequestBody(Document request, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) throws XmlMessageException {
		try {
			SECURITY.encrypt(request, dataEncryptionKey, dataEncryptionAlgorithm, keyEncryptionKey,
					keyEncryptionAlgorithm, keyInfo);
			return request;
		} catch (GeneralSecurityException e) {
			throw new XmlMessageException("Could not encrypt request", e, request);
		}
	}

	/** Decrypts the document element when it is xenc:EncryptedData. */
	protected Document decryptResponseBody(Document response, Key dataDecryptionKey)
			throws XmlMessageException {
		try {
			SECURITY.decrypt(response, dataDecryptionKey, null);
			return response;
		} catch (GeneralSecurityException e) {
			throw new XmlMessageException("Could not decrypt response", e, response);
		}
	}
}
