package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.xmlsig.elements.Transform;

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
    
    
    // XPath expressions are not evaluated; the node-set passes through unchanged
    public DOMCursor transformToNodeSet(DOMCursor cursor) {
        return cursor;
    }
    
    
    public String toString() {
        return "[XPathTransform]";
    }
}
