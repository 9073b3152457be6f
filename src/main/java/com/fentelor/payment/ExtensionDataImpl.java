/*
 * Keeps extension name/value pairs in a Hashtable that every subclass inherits, and setting a name
 * again replaces its earlier value.
 */
package com.fentelor.payment;

import java.util.Collection;
import java.util.Hashtable;

class ExtensionDataImpl implements ExtensionData {

	// Attributes
	private Hashtable extensionData = new Hashtable();

	public void setExtensionValue(String name, String value) {
		extensionData.put(name, value);
	}

	public String getExtensionValue(String name) {
		return (String) extensionData.get(name);
	}

	/**
	 * Returns the stored names as a new array in no set order, or an empty array when nothing is
	 * stored.
	 */
	public String[] getExtensionNames() {
		Collection v = extensionData.keySet();

		// Passing a String array makes toArray return a String[].
		String[] x = null;
		try {
			x = (String[]) v.toArray(new String[0]);
		} catch (ArrayStoreException e) {
			// Ignore
		}

		if (x == null) x = new String[0];
		return x;
	}
}
