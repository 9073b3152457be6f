package com.fentelor.domutil;

import com.fentelor.resource.DOMOperations;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A cursor that stands on one element of a DOM document. Each move returns
 * false, and leaves the cursor where it was, when there is no such element.
 */
public class DOMCursor {
	/** The element the cursor stands on; the document node for an empty document. */
	protected Node node;

	public DOMCursor(Document document) {
		Element e = document.getDocumentElement();
		node = (e != null) ? e : document;
	}

	public DOMCursor(Element element) {
		node = element;
	}

	protected DOMCursor(Node node) {
		this.node = node;
	}

	public Element getElement() {
		if (node instanceof Element) {
			return (Element) node;
		}
		return getDocument().getDocumentElement();
	}

	public Document getDocument() {
		return (node instanceof Document) ? (Document) node : node.getOwnerDocument();
	}

	public DOMCursor cloneCursor() {
		return new DOMCursor(node);
	}

	public boolean atElement(String namespaceURI, String localName) {
		return matches(node, namespaceURI, localName);
	}

	public boolean moveToChild(String namespaceURI, String localName) {
		return moveTo(firstElement(node.getFirstChild()), namespaceURI, localName);
	}

	public boolean moveToSibling(String namespaceURI, String localName) {
		return moveTo(nextElement(node), namespaceURI, localName);
	}

	/** n >= 1: the n-th child element; n < 0: counted from the last (-1 is the last). */
	public boolean moveToChild(int n) {
		Node e = null;
		if (n > 0) {
			e = firstElement(node.getFirstChild());
			for (int i = 1; i < n && e != null; i++) {
				e = nextElement(e);
			}
		} else if (n < 0) {
			e = lastElement(node.getLastChild());
			for (int i = -1; i > n && e != null; i--) {
				e = previousElement(e);
			}
		}
		return moveTo(e);
	}

	/** n > 0: the n-th following sibling element; n < 0: the n-th preceding one. */
	public boolean moveToSibling(int n) {
		Node e = node;
		for (int i = 0; i < n && e != null; i++) {
			e = nextElement(e);
		}
		for (int i = 0; i > n && e != null; i--) {
			e = previousElement(e);
		}
		return n != 0 && moveTo(e);
	}

	public boolean moveToParent() {
		return moveTo(node.getParentNode());
	}

	public boolean moveToTop() {
		return moveTo(getDocument().getDocumentElement());
	}

	public String getText() {
		Element e = getElement();
		return (e != null) ? e.getTextContent() : null;
	}

	public String getAttribute(String name) {
		Element e = getElement();
		return (e != null && e.hasAttribute(name)) ? e.getAttribute(name) : null;
	}

	/** An XPath that selects this element from the document root. */
	public XPath createXPath() {
		return new XPath("/" + path(null));
	}

	/** The relative path from the element of root down to this element. */
	public XPath createXPath(DOMCursor root) {
		return new XPath(path(root.node));
	}

	/** A cursor on each element that the XPath selects. */
	public DOMCursor[] evalToElements(XPath xpath) {
		ArrayList list = new ArrayList();
		NodeList nodes = select(xpath);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				list.add(new DOMCursor(nodes.item(i)));
			}
		}
		return (DOMCursor[]) list.toArray(new DOMCursor[list.size()]);
	}

	/**
	 * The namespace declarations in scope at the element, nearest first, by
	 * prefix ("xmlns" for the default namespace).
	 */
	public Map getNamespaces() {
		Map namespaces = new LinkedHashMap();
		for (Node n = node; n instanceof Element; n = n.getParentNode()) {
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
						&& !namespaces.containsKey(a.getLocalName())) {
					namespaces.put(a.getLocalName(), a.getValue());
				}
			}
		}
		return namespaces;
	}

	/** The nodes that the XPath selects from this element. */
	public NodeList select(XPath xpath) {
		try {
			return xpath.evaluate(node);
		} catch (XPathException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String toString() {
		String s = "";
		for (Node n = node; n instanceof Element; n = n.getParentNode()) {
			s = "/" + n.getNodeName() + s;
		}
		return "[DOMCursor " + (s.length() == 0 ? "/" : s) + "]";
	}

	private String path(Node root) {
		String s = null;
		for (Node n = node; n instanceof Element && n != root; n = n.getParentNode()) {
			int pos = 1;
			for (Node p = previousElement(n); p != null; p = previousElement(p)) {
				pos++;
			}
			String step = "*[" + pos + "]";
			s = (s == null) ? step : step + "/" + s;
		}
		return s;
	}

	protected boolean moveTo(Node e, String namespaceURI, String localName) {
		while (e != null && !matches(e, namespaceURI, localName)) {
			e = nextElement(e);
		}
		return moveTo(e);
	}

	protected boolean moveTo(Node e) {
		if (!(e instanceof Element)) {
			return false;
		}
		node = e;
		return true;
	}

	private static boolean matches(Node n, String namespaceURI, String localName) {
		if (!(n instanceof Element)) {
			return false;
		}
		String ns = n.getNamespaceURI();
		return (namespaceURI == null ? ns == null : namespaceURI.equals(ns))
				&& localName.equals(DOMOperations.getInstance().getLocalName(n));
	}

	private static Node firstElement(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return n;
	}

	private static Node lastElement(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getPreviousSibling();
		}
		return n;
	}

	private static Node nextElement(Node n) {
		return firstElement(n.getNextSibling());
	}

	private static Node previousElement(Node n) {
		return lastElement(n.getPreviousSibling());
	}
}
