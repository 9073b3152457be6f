package com.fentelor.domutil;

import com.fentelor.resource.ResourceFactory;
import com.fentelor.xpath.XPath;

import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A cursor that also changes the document. The add methods return a new cursor
 * on the element they add and leave this one where it was.
 */
public class DOMWriteCursor extends DOMCursor {
	/** Stands on the document node of a new, empty document. */
	public DOMWriteCursor() {
		super((Node) ResourceFactory.getXMLResource().createDocument());
	}

	public DOMWriteCursor(Document document) {
		super(document);
	}

	public DOMWriteCursor(Element element) {
		super(element);
	}

	private DOMWriteCursor(Node node) {
		super(node);
	}

	public DOMWriteCursor cloneWriteCursor() {
		return new DOMWriteCursor(node);
	}

	/** Appends a new last child element and returns a cursor on it. */
	public DOMWriteCursor addUnder(String namespaceURI, String prefix, String localName) {
		Element e = createElement(node, namespaceURI, prefix, localName);
		node.appendChild(e);
		return new DOMWriteCursor(e);
	}

	/** Inserts a new element just before this one and returns a cursor on it. */
	public DOMWriteCursor addBefore(String namespaceURI, String prefix, String localName) {
		Node parent = node.getParentNode();
		Element e = createElement(parent, namespaceURI, prefix, localName);
		parent.insertBefore(e, node);
		return new DOMWriteCursor(e);
	}

	/** Replaces the element's content with the text; null leaves it empty. */
	public void setText(String text) {
		while (node.getFirstChild() != null) {
			node.removeChild(node.getFirstChild());
		}
		if (text != null) {
			node.appendChild(getDocument().createTextNode(text));
		}
	}

	public void setAttribute(String name, String value) {
		getElement().setAttribute(name, value);
	}

	/**
	 * Appends a deep copy of the source's element, with the namespace
	 * declarations in scope at the source, so that the copy reads the same on
	 * its own.
	 */
	public void copyUnder(DOMCursor source) {
		Element copy = (Element) getDocument().importNode(source.getElement(), true);
		Map namespaces = source.getNamespaces();
		for (Iterator i = namespaces.keySet().iterator(); i.hasNext();) {
			String prefix = (String) i.next();
			if (!copy.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefix)) {
				copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns".equals(prefix)
						? prefix : "xmlns:" + prefix, (String) namespaces.get(prefix));
			}
		}
		node.appendChild(copy);
	}

	/** Removes the element from the document; the cursor moves to its parent. */
	public void remove() {
		Node parent = node.getParentNode();
		parent.removeChild(node);
		node = parent;
	}

	public boolean moveToXPath(XPath xpath) {
		NodeList nodes = select(xpath);
		return nodes.getLength() > 0 && moveTo(nodes.item(0));
	}

	private Element createElement(Node parent, String namespaceURI, String prefix, String localName) {
		String qname = (prefix == null) ? localName : prefix + ":" + localName;
		Element e = getDocument().createElementNS(namespaceURI, qname);
		if (namespaceURI != null && !namespaceURI.equals(parent.lookupNamespaceURI(prefix))) {
			e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
					(prefix == null) ? "xmlns" : "xmlns:" + prefix, namespaceURI);
		}
		return e;
	}
}
