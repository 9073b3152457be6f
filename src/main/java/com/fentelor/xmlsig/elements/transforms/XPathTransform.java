/*
 * Filters a node-set with the expression from the transform's XPath child. It removes in place
 * every node and attribute for which the expression is false and returns the same cursor; it
 * neither takes nor produces bytes.
 */
package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.xmlsig.elements.Transform;
import com.fentelor.xpath.XPath;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathTransform extends Transform {
    
    private static boolean DEBUG = false;
    
    public static String algorithmUri = "http://www.w3.org/TR/1999/REC-xpath-19991116";
    
    public XPathTransform() {
        super(algorithmUri);
    }
    
    public boolean transformsToOctetStream() {
        return false;
    }
    
    public boolean consumesRawOctetStream() {
        return false;
    }
    
    public byte[] transformToOctetStream(DOMCursor cursor) {
        throwBadState(this, cursor);
        return null;
    }
    
    public byte[] transformToOctetStream(byte[] b) {
        throwBadState(this, b);
        return null;
    }
    
    public DOMCursor transformToNodeSet(byte[] b) {
        throwBadState(this, b);
        return null;
    }
    
    
    // drops each node of the node-set for which the expression is false
    public DOMCursor transformToNodeSet(DOMCursor cursor) {
        // The expression is rewritten on the XPath object itself. For example, self::text()
        // becomes //node()[not(self::text())] | //@*[not(self::text())], which selects exactly the
        // nodes to drop.
        XPath filter = xPathElement.getXPath();
        String test = "[not(" + filter.getXPath() + ")]";
        filter.setXPath("//node()" + test + " | //@*" + test);
        NodeList nodes = cursor.select(filter);
        // Every selected node is gathered before any is removed, so removal starts only after the
        // whole selection has been read.
        ArrayList drop = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++) {
            drop.add(nodes.item(i));
        }
        for (int i = 0; i < drop.size(); i++) {
            Node n = (Node) drop.get(i);
            // In DOM, attributes have no parent node, so they are detached through their owner
            // element instead.
            if (n instanceof Attr) {
                ((Attr) n).getOwnerElement().removeAttributeNode((Attr) n);
            } else {
                n.getParentNode().removeChild(n);
            }
        }
        return cursor;
    }
    
    
    public String toString() {
        return "[XPathTransform]";
    }
}
