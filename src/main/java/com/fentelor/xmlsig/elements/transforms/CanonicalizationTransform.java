/*
 * Implements the canonicalization step: it accepts only a node-set and produces bytes by running
 * NormalCanonicalizer over the cursor's current element. Because of this, Transforms parses any
 * byte input into a document before calling it. The other three conversions throw
 * UnsupportedOperationException. Transforms.fromXml appends an instance of this class whenever no
 * listed step yields bytes.
 */
package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.c14n.CanonicalizationException;
import com.fentelor.c14n.NormalCanonicalizer;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.util.Debug;
import com.fentelor.xmlsig.elements.CanonicalizationMethod;
import com.fentelor.xmlsig.elements.Transform;

import org.w3c.dom.Element;

import java.io.IOException;

public class CanonicalizationTransform extends Transform {
    
    public static String algorithmUri = CanonicalizationMethod.CanonicalizationUri;
    
    public CanonicalizationTransform() {
        super(algorithmUri);
    }
    
    /**
     * Lets subclasses such as ExclusiveC14nTransform keep this class's input and output flags
     * under their own algorithm URI.
     */
    public CanonicalizationTransform(String algorithmUri) {
        super(algorithmUri);
    }
    
    public boolean transformsToOctetStream() {
        return true;
    }
    
    public boolean consumesRawOctetStream() {
        return false;
    }
    
    public byte[] transformToOctetStream(byte[] b) {
        throwBadState(this, b);
        return null;
    }
    
    public byte[] transformToOctetStream(DOMCursor cursor) {

        try {
            NormalCanonicalizer cizer = new NormalCanonicalizer();
            Element e = cursor.getElement();
            return cizer.canonicalize(e);
        } catch (CanonicalizationException e) {
            Debug.out(e.toString(), Debug.MEDIUM);
            return null;
        } catch (IOException ioe) {
        	Debug.out(ioe.toString(), Debug.MEDIUM);
            return null;
        }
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
        return "[CanonicalizationTransform]";
    }
}
