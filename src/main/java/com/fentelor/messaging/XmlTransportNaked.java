package com.fentelor.messaging;

import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlsig.KeyInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmltrustcenter.verifier.TrustVerifier;

/** SKELETON: an XmlTransport that posts plain XML documents over HTTP(S). */
public class XmlTransportNaked extends AbstractTransport {
	protected List responseValidity = new ArrayList();

	public XmlTransportNaked(URL url) {
		super(url);
	}

	public XmlTransportNaked(URL url, OutputStream debugOutput) {
		super(url);
	}

	public XmlTransportNaked(URL url, PrivateKey signingPrivateKey, PublicKey signingPublicKey) {
		super(url);
	}

	public XmlTransportNaked(URL url, PrivateKey signingPrivateKey, X509Certificate signingCert) {
		super(url);
	}

	public boolean getResponseValidityExceptionsAllowed() {
		throw new UnsupportedOperationException("not yet written");
	}

	protected void clearContext() {
		responseValidity.clear();
	}

	public Document call(Document request) throws IOException, XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected Document addRequestEnvelope(Document inputDoc) throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected Document removeResponseEnvelope(Document wrappedOutputDoc) throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected Document signRequestEnvelope(Document request, PrivateKey signingPrivateKey,
			PublicKey signingPublicKey, X509Certificate signingCert) throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected void verifyResponseEnvelope(Document response, TrustVerifier verifier)
			throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected Document encryptRequestBody(Document request, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm) throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected Document encryptRequestBody(Document request, Key dataEncryptionKey,
			AlgorithmType dataEncryptionAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}

	protected Document decryptResponseBody(Document response, Key dataDecryptionKey)
			throws XmlMessageException {
		throw new UnsupportedOperationException("not yet written");
	}
}
