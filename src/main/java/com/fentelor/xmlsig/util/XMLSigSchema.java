package com.fentelor.xmlsig.util;

import com.fentelor.resource.ResourceFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/** The schema of the XML Signature namespace (xmldsig.xsd beside this class). */
public class XMLSigSchema {
	private static final String SCHEMA_FILE = "xmldsig.xsd";

	/** Parses the schema document anew on each call. */
	public static Document getSchemaDocument() throws IOException {
		InputStream is = XMLSigSchema.class.getResourceAsStream(SCHEMA_FILE);
		if (is == null) {
			throw new FileNotFoundException(SCHEMA_FILE);
		}
		try {
			return ResourceFactory.getXMLResource().parseXML(is);
		} finally {
			is.close();
		}
	}
}
