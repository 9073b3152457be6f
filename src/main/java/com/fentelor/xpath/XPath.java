package com.fentelor.xpath;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XPath expression with the prefix-to-namespace map that its prefixes are
 * resolved by.
 */
public class XPath {
	private String xpath;

	private Map namespaces;

	public XPath(String xpath) {
		this(xpath, Collections.EMPTY_MAP);
	}

	public XPath(String xpath, Map namespaces) {
		this.xpath = xpath;
		this.namespaces = namespaces;
	}

	/** Selects the element whose Id, id or ID attribute has the given value. */
	public static XPath fromID(String id) {
		String v = "'" + id + "'";
		return new XPath("//*[@Id=" + v + " or @id=" + v + " or @ID=" + v + "]");
	}

	public String getXPath() {
		return xpath;
	}

	public void setXPath(String xpath) {
		this.xpath = xpath;
	}

	/** The nodes that this expression selects from the context node. */
	public NodeList evaluate(Node context) throws XPathException {
		javax.xml.xpath.XPath x = XPathFactory.newInstance().newXPath();
		x.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return (String) namespaces.get(prefix);
			}

			public String getPrefix(String uri) {
				return null;
			}

			public Iterator getPrefixes(String uri) {
				return null;
			}
		});

		try {
			return (NodeList) x.evaluate(xpath, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XPathException("Cannot evaluate " + xpath, e);
		}
	}

	/** The first node this expression selects from the context node, which must be an element. */
	public Element selectElement(Node context) throws XPathException {
		NodeList nodes = evaluate(context);
		if (nodes.getLength() == 0 || !(nodes.item(0) instanceof Element)) {
			throw new XPathException("No element at " + xpath, null);
		}
		return (Element) nodes.item(0);
	}

	public String toString() {
		return xpath;
	}
}
