/*
 * Stand-in for the exception of an outside trust-verification library that
 * cannot be had here.
 */
package org.xmltrustcenter.verifier;

import java.security.GeneralSecurityException;

/** A certificate chain that is not trusted, or that cannot be checked. */
public class TrustVerificationException extends GeneralSecurityException {
	public TrustVerificationException(String message) {
		super(message);
	}
}
