package com.fentelor.xpath;

/** An XPath expression that cannot be compiled or evaluated. */
public class XPathException extends Exception {
	public XPathException(String message, Throwable cause) {
		super(message, cause);
	}
}
