/*
 * Models a ds:XPath element. It reads the element's text together with the namespace declarations
 * in scope there, writes the expression back under a write cursor, and turns it into an XPath
 * whose prefixes resolve through those declarations.
 */
package com.fentelor.xmlsig.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.domutil.elements.ElementImpl;
import com.fentelor.util.Namespaces;
import com.fentelor.xpath.XPath;

import java.util.Collections;
import java.util.Map;

/** The ds:XPath child of a Transform. */
public class XPathElement extends ElementImpl {
    
    private static String name = "XPath";
    private static String prefix = Namespaces.XMLSIG.getPrefix();
    private static String uri = Namespaces.XMLSIG.getUri();
    private static String[] ns = new String[] {prefix, uri};
    
    private String expression;
    
    /** The namespace declarations in scope at the ds:XPath element, by prefix. */
    private Map namespaces = Collections.EMPTY_MAP;
    
    public XPathElement(String expression) {
        this.expression = expression;
    }
    
    public XPath getXPath() {
        // Built anew on each call. It uses the namespaces read by fromXml, or an empty map for an
        // instance made from a bare expression.
        return new XPath(expression, namespaces);
    }
    
    public void toXml(DOMWriteCursor wc) {
        wc.addUnder(uri, prefix, name).setText(expression);
    }
    
    public static XPathElement fromXml(DOMCursor cursor) {
        DOMCursor c = placeCursor(cursor, name, prefix, uri, ns);
        XPathElement x = new XPathElement(c.getText());
        // Keeping the in-scope declarations lets prefixes used in the expression resolve later in
        // getXPath.
        x.namespaces = c.getNamespaces();
        return x;
    }
    
    public static boolean isAnElementIn(DOMCursor cursor) {
        try {
            // Reports false instead of throwing when placeCursor rejects the cursor with
            // IllegalArgumentException.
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
