package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.domutil.elements.ElementImpl;
import com.fentelor.xmlsig.elements.Signature;
import com.fentelor.xmlsig.elements.Transform;

public class EnvelopedTransform extends Transform {
    
    private static boolean DEBUG = false;
    
    public static String algorithmUri = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    
    public EnvelopedTransform() {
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
    
    
    public DOMCursor transformToNodeSet(DOMCursor cursor) {
        DOMWriteCursor wc = new DOMWriteCursor(cursor.getElement());
        try {
            DOMCursor c = ElementImpl.placeCursor(wc, "Signature", Signature.prefix, Signature.uri, Signature.ns);
            wc = new DOMWriteCursor(c.getElement());
            wc.remove();
        } catch (IllegalArgumentException e) {
            if (DEBUG) e.printStackTrace();
        }
        return cursor;
    }
    
    
    public String toString() {
        return "[EnvelopedTransform]";
    }
}
