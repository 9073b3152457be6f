package com.fentelor.payment;

/** Methods for storing extension data, arbitrary name/value pairs.
 */
public interface ExtensionData {
	void setExtensionValue(String name, String value);
	String getExtensionValue(String name);
	/**
	 * Returns the names currently set. The order is not defined.
	 */
	String[] getExtensionNames();
}
