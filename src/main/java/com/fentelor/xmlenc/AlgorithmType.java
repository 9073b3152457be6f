/*
 * Two fixed algorithms; Encryptor passes getUri to XMLCipher.getInstance, and the private
 * constructor keeps these the only instances.
 */
package com.fentelor.xmlenc;

/** The XML Encryption algorithms, each with its algorithm URI. */
public class AlgorithmType {
	public static final AlgorithmType TRIPLEDES = new AlgorithmType(
			"http://www.w3.org/2001/04/xmlenc#tripledes-cbc");
	public static final AlgorithmType RSA1_5 = new AlgorithmType(
			"http://www.w3.org/2001/04/xmlenc#rsa-1_5");

	private String uri;

	private AlgorithmType(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String toString() {
		return uri;
	}
}
