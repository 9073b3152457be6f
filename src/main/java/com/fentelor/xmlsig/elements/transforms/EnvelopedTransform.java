/*
 * Removes the enclosing signature from a node-set: it takes and yields a node-set, editing the
 * cursor's tree in place and returning the same cursor. Transforms.setSignatureIndex sets which
 * ds:Signature descendant to drop; byte input and byte output are refused.
 */
package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.xmlsig.elements.Signature;
import com.fentelor.xmlsig.elements.Transform;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EnvelopedTransform extends Transform {
    
    private static boolean DEBUG = false;
    
    public static String algorithmUri = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    
    // the position of the ds:Signature that holds this transform among those under the referenced element
    private int signatureIndex;
    
    public EnvelopedTransform() {
        super(algorithmUri);
    }
    
    public void setSignatureIndex(int signatureIndex) {
        this.signatureIndex = signatureIndex;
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
        // Signatures are counted among the descendants of the current element in document order.
        // For example, index 1 removes the second one, while an index past the end gives a null
        // item, so nothing is removed. The index is 0 until it is set.
        Node sig = cursor.getElement().getElementsByTagNameNS(Signature.uri, Signature.name).item(signatureIndex);
        if (sig != null) {
            new DOMWriteCursor((Element) sig).remove();
        }
        return cursor;
    }
    
    
    public String toString() {
        return "[EnvelopedTransform]";
    }
}
