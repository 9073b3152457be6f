/*
 * Tests the XMLResource from ResourceFactory: parsing from streams and readers, publishing DOM
 * nodes in several formats, deep cloning into a new document, serializing nodes to bytes and back,
 * and handing out a SAX parser. Every check runs against DOC, a small namespaced document with
 * whitespace between elements, an escaped attribute value and escaped text.
 */
package com.fentelor.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;

class XMLResourceTest {
	private static final XMLResource xml = ResourceFactory.getXMLResource();

	private static final String DOC = "<a:r xmlns:a=\"urn:a\">\n  <a:b x=\"1&amp;2\"> t &lt; </a:b>\n  <c/>\n</a:r>";

	/**
	 * Publishes the node both to a Writer and to an OutputStream and asserts that the stream's
	 * bytes, decoded as UTF-8, equal the writer's text. Every format checked through this helper
	 * is therefore also checked for writer/stream agreement.
	 */
	private static String publish(Node n, int format) throws Exception {
		StringWriter w = new StringWriter();
		xml.publish(n, w, format);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		xml.publish(n, os, format);
		assertEquals(w.toString(), os.toString(StandardCharsets.UTF_8));
		return w.toString();
	}

	@Test
	void parsesBuildsPublishesAndSerializes() throws Exception {
		// Parsed from a stream with the flag false, the whitespace text nodes survive, so format 0
		// reproduces DOC exactly after the declaration. The Reader overload drops them, as the
		// following asserts show.
		Document kept = xml.parseXML(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)), false);
		Document normal = xml.parseXML(new StringReader(DOC));
		String decl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		assertEquals(decl + DOC, publish(kept, 0));
		// Format 3 omits the declaration and writes the empty element c as a start and end tag,
		// whereas format 0 keeps <c/>.
		assertEquals("<a:r xmlns:a=\"urn:a\"><a:b x=\"1&amp;2\"> t &lt; </a:b><c></c></a:r>", publish(normal, 3));
		assertEquals(decl + "<a:r xmlns:a=\"urn:a\"><a:b x=\"1&amp;2\"> t &lt; </a:b><c/></a:r>", publish(normal, 0));
		// Format 1 on a single element writes just that element, with no declaration.
		assertEquals("<c/>", publish(normal.getDocumentElement().getLastChild(), 1));

		Document made = xml.createDocument();
		made.appendChild(xml.cloneWithOwner(made, normal.getDocumentElement(), true));
		assertTrue(made.getDocumentElement().isEqualNode(normal.getDocumentElement()));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The two-argument publish gives the same text as format 0.
		xml.publish(made, os);
		assertEquals(publish(normal, 0), os.toString(StandardCharsets.UTF_8));

		Element b = (Element) normal.getDocumentElement().getFirstChild();
		ByteArrayOutputStream ser = new ByteArrayOutputStream();
		xml.serialize(b, ser);
		// The serialized element b comes back as an element that keeps its namespace and its
		// unescaped text " t < ".
		Node back = xml.deSerialize(new ByteArrayInputStream(ser.toByteArray()));
		assertTrue(back instanceof Element);
		assertEquals("urn:a", back.getNamespaceURI());
		assertEquals(" t < ", back.getTextContent());
		// getSerializationStream yields readable serialized bytes for the whole document, which
		// deserialize to a Document again.
		Node doc = xml.deSerialize(xml.getSerializationStream(normal));
		assertTrue(doc instanceof Document && ((Document) doc).getDocumentElement().isEqualNode(normal.getDocumentElement()));
	}

	@Test
	void givesASaxParser() throws Exception {
		StringBuilder names = new StringBuilder();
		Parser parser = xml.getSAXParser();
		parser.setDocumentHandler(new HandlerBase() {
			public void startElement(String name, AttributeList attributes) {
				names.append(name).append(' ');
			}
		});
		parser.parse(new InputSource(new StringReader(DOC)));
		// The SAX handler receives prefixed qualified names in document order.
		assertEquals("a:r a:b c ", names.toString());
	}
}
