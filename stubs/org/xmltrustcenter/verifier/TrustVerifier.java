/*
 * Stand-in for the TrustVerifier interface of an outside trust-verification
 * library that cannot be had here. Callers hand in their own implementation.
 */
package org.xmltrustcenter.verifier;

import java.security.cert.X509Certificate;

/** Decides whether a certificate chain is trusted. */
public interface TrustVerifier {
	/** Returns when the chain is trusted; throws when it is not. */
	void verifyTrust(X509Certificate[] chain) throws TrustVerificationException;
}
