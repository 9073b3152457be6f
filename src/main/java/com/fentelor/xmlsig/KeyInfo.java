/*
 * Holds a public key as a certificate chain, a raw key value, or both, and converts it to and from
 * ds:KeyInfo XML through DOM cursors. toXml writes KeyValue only for an RSA key and X509Data for
 * any chain; fromXml reads both back, decoding base64 into an RSA key and certificates.
 * getPublicKey prefers the key value over the first certificate, while verifyTrust works only from
 * the chain.
 */
package com.fentelor.xmlsig;

import com.fentelor.datatypes.Base64;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.util.Namespaces;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;

import org.xmltrustcenter.verifier.TrustVerificationException;
import org.xmltrustcenter.verifier.TrustVerifier;

/**
 * The ds:KeyInfo of a signature or an encrypted key: a certificate chain
 * (ds:X509Data) or an RSA key value (ds:KeyValue).
 */
public class KeyInfo {
	private static final String URI = Namespaces.XMLSIG.getUri();

	private static final String PREFIX = Namespaces.XMLSIG.getPrefix();

	private X509Certificate[] certificateChain;

	private PublicKey keyValue;

	public void setCertificateChain(X509Certificate[] certificateChain) {
		this.certificateChain = certificateChain;
	}

	public X509Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public void setKeyValue(PublicKey keyValue) {
		this.keyValue = keyValue;
	}

	/** The key value, else the key of the first certificate; null when there is neither. */
	public PublicKey getPublicKey() {
		// With both set, the key value wins; with no key value and a null or empty chain, the
		// result is null.
		if (keyValue == null && certificateChain != null && certificateChain.length > 0) {
			return certificateChain[0].getPublicKey();
		}
		return keyValue;
	}

	/** Hands the certificate chain to the verifier, which throws when it does not trust it. */
	public void verifyTrust(TrustVerifier verifier) throws GeneralSecurityException {
		// A bare key value cannot be checked, so a KeyInfo without certificates is always rejected
		// here.
		if (certificateChain == null || certificateChain.length == 0) {
			throw new TrustVerificationException("No certificate chain to verify");
		}
		verifier.verifyTrust(certificateChain);
	}

	/** Appends ds:KeyInfo under the cursor's element. */
	public void toXml(DOMWriteCursor wc) throws GeneralSecurityException {
		wc = wc.addUnder(URI, PREFIX, "KeyInfo");

		// A key value that is not RSA is left out, so the output may hold only X509Data, or be an
		// empty ds:KeyInfo.
		if (keyValue instanceof RSAPublicKey) {
			RSAPublicKey rsa = (RSAPublicKey) keyValue;
			DOMWriteCursor kv = wc.addUnder(URI, PREFIX, "KeyValue").addUnder(URI, PREFIX, "RSAKeyValue");
			kv.addUnder(URI, PREFIX, "Modulus").setText(encode(rsa.getModulus()));
			kv.addUnder(URI, PREFIX, "Exponent").setText(encode(rsa.getPublicExponent()));
		}

		if (certificateChain != null) {
			DOMWriteCursor data = wc.addUnder(URI, PREFIX, "X509Data");
			for (int i = 0; i < certificateChain.length; i++) {
				// Each certificate is written in array order as base64 of its DER encoding, the
				// order fromXml rebuilds.
				data.addUnder(URI, PREFIX, "X509Certificate").setText(
						Base64.encode(certificateChain[i].getEncoded()));
			}
		}
	}

	/** Reads the ds:KeyInfo at or below the cursor; null when there is none. */
	public static KeyInfo fromXml(DOMCursor cursor) throws GeneralSecurityException {
		DOMCursor c = cursor.cloneCursor();
		// The cursor may stand on ds:KeyInfo itself or on its parent; working on a clone leaves
		// the caller's cursor where it was.
		if (!c.atElement(URI, "KeyInfo") && !c.moveToChild(URI, "KeyInfo")) {
			return null;
		}
		KeyInfo keyInfo = new KeyInfo();

		DOMCursor kv = c.cloneCursor();
		// Only an RSAKeyValue inside KeyValue is read; any other key value leaves keyValue null.
		if (kv.moveToChild(URI, "KeyValue") && kv.moveToChild(URI, "RSAKeyValue")) {
			BigInteger modulus = decode(kv, "Modulus");
			BigInteger exponent = decode(kv, "Exponent");
			keyInfo.setKeyValue(KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(modulus, exponent)));
		}

		DOMCursor data = c.cloneCursor();
		if (data.moveToChild(URI, "X509Data")) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ArrayList chain = new ArrayList();
			// Collects each X509Certificate the cursor reaches from the first child through its
			// siblings; an X509Data with none yields an empty chain, which verifyTrust rejects.
			for (boolean more = data.moveToChild(URI, "X509Certificate"); more;
					more = data.moveToSibling(URI, "X509Certificate")) {
				chain.add(cf.generateCertificate(new ByteArrayInputStream(
						Base64.decode(data.getText()))));
			}
			keyInfo.setCertificateChain((X509Certificate[]) chain.toArray(
					new X509Certificate[chain.size()]));
		}
		return keyInfo;
	}

	private static String encode(BigInteger n) {
		byte[] b = n.toByteArray();
		// toByteArray adds a leading zero byte when the top bit is set, to keep the number
		// positive; it is dropped so only the unsigned magnitude is written. A modulus of 0x8001
		// gives bytes 00 80 01 and is written as 80 01, while the value zero keeps its single
		// byte.
		if (b[0] == 0 && b.length > 1) {
			byte[] unsigned = new byte[b.length - 1];
			System.arraycopy(b, 1, unsigned, 0, unsigned.length);
			b = unsigned;
		}
		return Base64.encode(b);
	}

	private static BigInteger decode(DOMCursor c, String name) throws GeneralSecurityException {
		// Cloning keeps the caller's cursor on RSAKeyValue, so Modulus and Exponent are each
		// looked up from there.
		DOMCursor cc = c.cloneCursor();
		if (!cc.moveToChild(URI, name)) {
			throw new GeneralSecurityException("RSAKeyValue without " + name);
		}
		// Signum 1 reads the bytes as an unsigned magnitude, so 80 01 decodes back to 32769 and
		// not to a negative number.
		return new BigInteger(1, Base64.decode(cc.getText()));
	}
}
