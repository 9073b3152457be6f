package com.fentelor.c14n;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;

/**
 * Exclusive XML canonicalization without comments; the prefixes of the
 * inclusive prefix list are treated as in Canonical XML.
 */
public class ExclusiveCanonicalizer extends NormalCanonicalizer {
	private List inclusivePrefixList = Collections.EMPTY_LIST;

	public void setInclusivePrefixList(List inclusivePrefixList) {
		this.inclusivePrefixList = inclusivePrefixList;
	}

	public byte[] canonicalize(Element e) throws CanonicalizationException,
			IOException {
		return canonicalize(e, Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS,
				String.join(" ", inclusivePrefixList));
	}
}
