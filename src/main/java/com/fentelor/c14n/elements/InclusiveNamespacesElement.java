/*
 * Converts between the ec:InclusiveNamespaces element, whose PrefixList attribute holds
 * space-separated prefixes, and a list of those prefixes.
 */
package com.fentelor.c14n.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.domutil.elements.ElementExtension;
import com.fentelor.util.Namespaces;

import java.util.Arrays;
import java.util.List;

/** The ec:InclusiveNamespaces element of an exclusive c14n transform, with its PrefixList. */
public class InclusiveNamespacesElement implements ElementExtension {
	private static String name = "InclusiveNamespaces";
	private static String prefix = Namespaces.EXCC14N.getPrefix();
	private static String uri = Namespaces.EXCC14N.getUri();

	private List prefixList;

	public InclusiveNamespacesElement(List prefixList) {
		this.prefixList = prefixList;
	}

	public List toList() {
		return prefixList;
	}

	/** Writes nothing for an empty list, since a PrefixList holds at least one prefix. */
	public void toXml(DOMWriteCursor wc) {
		if (!prefixList.isEmpty()) {
			wc.addUnder(uri, prefix, name).setAttribute("PrefixList",
					String.join(" ", prefixList));
		}
	}

	public ElementExtension fromXml(DOMCursor cursor) {
		// Works on a copy, so the caller's cursor stays where it was even when the element is
		// found.
		DOMCursor c = cursor.cloneCursor();
		if (!c.moveToChild(uri, name)) {
			return null;
		}
		String list = c.getAttribute("PrefixList");
		// Surrounding whitespace is trimmed and any run of spaces splits the prefixes, so " a  b "
		// reads as [a, b]. A missing attribute reads as an empty list, which toXml then writes as
		// no element at all.
		return new InclusiveNamespacesElement(Arrays.asList(
				list == null ? new String[0] : list.trim().split("\\s+")));
	}

	public String toString() {
		return "[InclusiveNamespaces " + prefixList + "]";
	}
}
