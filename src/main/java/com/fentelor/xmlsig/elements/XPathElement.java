package com.fentelor.xmlsig.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.domutil.elements.ElementImpl;
import com.fentelor.util.Namespaces;
import com.fentelor.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** The ds:XPath child of a Transform. */
public class XPathElement extends ElementImpl {
    
    private static String name = "XPath";
    private static String prefix = Namespaces.XMLSIG.getPrefix();
    private static String uri = Namespaces.XMLSIG.getUri();
    private static String[] ns = new String[] {prefix, uri};
    
    private String expression;
    
    /** The namespace declarations in scope at the ds:XPath element, by prefix. */
    private Map namespaces = new HashMap();
    
    public XPathElement(String expression) {
        this.expression = expression;
    }
    
    public XPath getXPath() {
        return new XPath(expression, namespaces);
    }
    
    public void toXml(DOMWriteCursor wc) {
        wc.addUnder(uri, prefix, name).setText(expression);
    }
    
    public static XPathElement fromXml(DOMCursor cursor) {
        DOMCursor c = placeCursor(cursor, name, prefix, uri, ns);
        XPathElement x = new XPathElement(c.getText());
        for (Node n = c.getElement(); n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
                        && !x.namespaces.containsKey(a.getLocalName())) {
                    x.namespaces.put(a.getLocalName(), a.getValue());
                }
            }
        }
        return x;
    }
    
    public static boolean isAnElementIn(DOMCursor cursor) {
        try {
            placeCursor(cursor, name, prefix, uri, ns);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    public String toString() {
        return "[XPath " + expression + "]";
    }
}
