package com.fentelor.domutil.elements;

import com.fentelor.domutil.DOMCursor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Base of the classes that read and write one kind of XML element. */
public abstract class ElementImpl {
	/**
	 * A new cursor on the element (uri, name): the cursor's own element if it
	 * is one, else the first such element below it in document order.
	 *
	 * @exception IllegalArgumentException if there is none.
	 */
	public static DOMCursor placeCursor(DOMCursor cursor, String name,
			String prefix, String uri, String[] ns) {
		DOMCursor c = cursor.cloneCursor();
		if (c.atElement(uri, name)) {
			return c;
		}
		NodeList below = cursor.getElement().getElementsByTagNameNS(uri, name);
		if (below.getLength() == 0) {
			throw new IllegalArgumentException("No " + prefix + ":" + name
					+ " element at " + cursor);
		}
		return new DOMCursor((Element) below.item(0));
	}
}
