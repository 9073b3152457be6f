/*
 * Canonicalizes an element's subtree to bytes with the Apache XML Security Canonicalizer. The
 * public method fixes inclusive c14n, while subclasses pass another algorithm and a prefix list to
 * the protected method.
 */
package com.fentelor.c14n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;

/** Canonical XML 1.0 without comments, of an element and its subtree. */
public class NormalCanonicalizer {
	static {
		// Runs once when the class loads, so the library is set up before any
		// Canonicalizer.getInstance call.
		org.apache.xml.security.Init.init();
	}

	public byte[] canonicalize(Element e) throws CanonicalizationException,
			IOException {
		return canonicalize(e, Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS, null);
	}

	protected byte[] canonicalize(Element e, String algorithm,
			String inclusivePrefixes) throws CanonicalizationException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Canonicalizer c = Canonicalizer.getInstance(algorithm);
			if (inclusivePrefixes == null) { // inclusive c14n takes no prefix list
				c.canonicalizeSubtree(e, out);
			} else {
				c.canonicalizeSubtree(e, inclusivePrefixes, out);
			}
			return out.toByteArray();
		} catch (org.apache.xml.security.exceptions.XMLSecurityException x) {
			throw new CanonicalizationException(x);
		}
	}
}
