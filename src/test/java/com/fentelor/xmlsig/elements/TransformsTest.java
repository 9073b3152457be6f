package com.fentelor.xmlsig.elements;

import static org.junit.jupiter.api.Assertions.*;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.resource.ResourceFactory;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class TransformsTest {
	static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	static final String INPUT = "<x:e xmlns:x='urn:x' xmlns:q='urn:q' xmlns:u='urn:u' b='2' a='1'>"
			+ "<ds:Signature xmlns:ds='" + DS + "'/><y>aGVs\nbG8=</y></x:e>";

	static DOMCursor parse(String xml) throws Exception {
		return new DOMCursor(ResourceFactory.getXMLResource().parseXML(
				new ByteArrayInputStream(xml.getBytes()), false));
	}

	/** Transforms.fromXml of a ds:Transforms with Transforms of these algorithms. */
	static Transforms chain(String... transforms) throws Exception {
		String xml = "<ds:Transforms xmlns:ds='" + DS + "'>";
		for (String t : transforms) {
			String[] algo = t.split(" ", 2);
			xml += "<ds:Transform Algorithm='" + algo[0] + "'>" + (algo.length > 1 ? algo[1] : "")
					+ "</ds:Transform>";
		}
		return Transforms.fromXml(parse(xml + "</ds:Transforms>"));
	}

	static String apply(Transforms t, String xml) throws Exception {
		return new String(t.transform(parse(xml)), "UTF-8");
	}

	@Test
	void appliesTheSignatureTransforms() throws Exception {
		String enveloped = DS + "enveloped-signature";
		String xpath = "http://www.w3.org/TR/1999/REC-xpath-19991116 <ds:XPath>ancestor::x:e</ds:XPath>";
		String exc = "http://www.w3.org/2001/10/xml-exc-c14n# <ec:InclusiveNamespaces"
				+ " xmlns:ec='http://www.w3.org/2001/10/xml-exc-c14n#' PrefixList='q'/>";

		// no octet-stream transform: ends in inclusive c14n, which keeps every namespace
		assertEquals("<x:e xmlns:q=\"urn:q\" xmlns:u=\"urn:u\" xmlns:x=\"urn:x\" a=\"1\" b=\"2\">"
				+ "<y>aGVs\nbG8=</y></x:e>", apply(chain(enveloped, xpath), INPUT));
		// exclusive c14n keeps the used prefix x and the PrefixList's q only
		assertEquals("<x:e xmlns:q=\"urn:q\" xmlns:x=\"urn:x\" a=\"1\" b=\"2\"><y>aGVs\nbG8=</y></x:e>",
				apply(chain(enveloped, exc), INPUT));
		// without the enveloped-signature transform the signature stays
		assertTrue(apply(chain(), INPUT).contains("<ds:Signature"));

		Transforms base64 = chain(DS + "base64");
		assertEquals("hello", apply(base64, "<y>aGVs\nbG8=</y>"));
		assertEquals("hello", new String(base64.transform("aGVsbG8=".getBytes())));
		// bytes are parsed into a node-set for a node-set transform
		assertEquals("<e xmlns=\"urn:e\" a=\"1\" b=\"2\"></e>", new String(
				chain(xpath).transform("<e b='2'  a=\"1\" xmlns='urn:e'/>".getBytes())));
	}
}
