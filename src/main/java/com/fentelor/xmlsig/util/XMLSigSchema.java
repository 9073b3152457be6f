package com.fentelor.xmlsig.util;

import java.io.IOException;

import org.w3c.dom.Document;

/** SKELETON: the schema of the XML Signature namespace. */
public class XMLSigSchema {
	public static Document getSchemaDocument() throws IOException {
		throw new UnsupportedOperationException("not yet written");
	}
}
