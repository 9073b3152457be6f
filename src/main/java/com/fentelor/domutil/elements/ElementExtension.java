package com.fentelor.domutil.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;

/** An element that a parent element may carry, read and written by the parent. */
public interface ElementExtension {
	void toXml(DOMWriteCursor wc);

	/** Reads the extension below the cursor; null when there is none. */
	ElementExtension fromXml(DOMCursor cursor);
}
