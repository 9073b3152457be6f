package com.fentelor.xmlsig.elements;

import static org.junit.jupiter.api.Assertions.*;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.resource.ResourceFactory;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class TransformsTest {
	static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	static final String XPATH = "http://www.w3.org/TR/1999/REC-xpath-19991116";

	static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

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
		String xpath = XPATH + " <ds:XPath>not(ancestor-or-self::ds:Signature)</ds:XPath>";
		String exc = "http://www.w3.org/2001/10/xml-exc-c14n# <ec:InclusiveNamespaces"
				+ " xmlns:ec='http://www.w3.org/2001/10/xml-exc-c14n#' PrefixList='q'/>";

		// no octet-stream transform: ends in inclusive c14n, which keeps every namespace
		assertEquals("<x:e xmlns:q=\"urn:q\" xmlns:u=\"urn:u\" xmlns:x=\"urn:x\" a=\"1\" b=\"2\">"
				+ "<y>aGVs\nbG8=</y></x:e>", apply(chain(enveloped, xpath), INPUT));
		// exclusive c14n keeps the used prefix x and the PrefixList's q only
		assertEquals("<x:e xmlns:q=\"urn:q\" xmlns:x=\"urn:x\" a=\"1\" b=\"2\"><y>aGVs\nbG8=</y></x:e>",
				apply(chain(enveloped, exc), INPUT));
		// without the enveloped-signature transform the signature stays; the XPath filter drops it too
		assertTrue(apply(chain(), INPUT).contains("<ds:Signature"));
		assertEquals(apply(chain(enveloped), INPUT), apply(chain(xpath), INPUT));

		Transforms base64 = chain(DS + "base64");
		assertEquals("hello", apply(base64, "<y>aGVs\nbG8=</y>"));
		assertEquals("hello", new String(base64.transform("aGVsbG8=".getBytes())));
		// the transforms after an octet-stream transform take its output
		String x = Base64.getEncoder().encodeToString("<x a='1'><!--c--><e/></x>".getBytes());
		assertEquals("<x a=\"1\"><e></e></x>", apply(chain(DS + "base64", C14N), "<y>" + x + "</y>"));
		// bytes are parsed into a node-set for the XPath filter, which drops the nodes, attributes
		// included, for which it is false; its prefixes are those in scope at ds:XPath
		Transforms secret = chain(XPATH + " <ds:XPath xmlns:d='urn:d'>"
				+ "not(ancestor-or-self::d:secret) and not(name()='b')</ds:XPath>");
		assertEquals("<doc xmlns:d=\"urn:d\"><a>1</a></doc>", new String(secret.transform(
				"<doc xmlns:d='urn:d' b='2'><a>1</a><d:secret>2</d:secret></doc>".getBytes())));
	}
}
