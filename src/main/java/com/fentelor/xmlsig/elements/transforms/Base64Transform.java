/*
 * Decodes Base64 text into an octet stream, reading either the raw input bytes as a string or the
 * text of the cursor's node. It yields bytes for both kinds of input and rejects any request for a
 * node-set with UnsupportedOperationException.
 */
package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.datatypes.Base64;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.xmlsig.elements.Transform;

public class Base64Transform extends Transform {
    
    public static String algorithmUri = "http://www.w3.org/2000/09/xmldsig#base64";
    
    public Base64Transform() {
        super(algorithmUri);
    }
    
    public Base64Transform(String algorithmUri) {
        super(algorithmUri);
    }
    
    public boolean transformsToOctetStream() {
        return true;
    }
    
    public boolean consumesRawOctetStream() {
        return true;
    }
    
    public byte[] transformToOctetStream(byte[] b) {
        // The bytes become a String in the platform default charset before decoding.
        return Base64.decode( new String(b) ) ;
    }
    
    
    
    public byte[] transformToOctetStream(DOMCursor cursor) {
        return Base64.decode( cursor.getText() ) ;
    }
    
    public DOMCursor transformToNodeSet(DOMCursor cursor) {
        throwBadState(this, cursor);
        return null;
    }
    
    public DOMCursor transformToNodeSet(byte[] b) {
        throwBadState(this, b);
        return null;
    }
    
    
    public String toString() {
        return "[Base64Transform]";
    }
}
