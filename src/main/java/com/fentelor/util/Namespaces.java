/*
 * Fixed pairs of namespace URI and prefix; the private constructor keeps the four constants the
 * only instances, so they can be compared with ==.
 */
package com.fentelor.util;

/** The XML namespaces used by the messaging and security packages, with their usual prefixes. */
public class Namespaces {
	/**
	 * Callers create elements with getUri and getPrefix together, giving each element its
	 * namespace's usual prefix.
	 */
	public static final Namespaces SOAPENV = new Namespaces(
			"http://schemas.xmlsoap.org/soap/envelope/", "SOAP-ENV");
	public static final Namespaces XMLSIG = new Namespaces(
			"http://www.w3.org/2000/09/xmldsig#", "ds");
	public static final Namespaces XMLENC = new Namespaces(
			"http://www.w3.org/2001/04/xmlenc#", "xenc");
	public static final Namespaces EXCC14N = new Namespaces(
			"http://www.w3.org/2001/10/xml-exc-c14n#", "ec");

	private String uri;

	private String prefix;

	private Namespaces(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}
}
