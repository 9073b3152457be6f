/*
 * Runs exclusive canonicalization, keeping the node-set-in, bytes-out behaviour of
 * CanonicalizationTransform and replacing only how the bytes are made. Its createExtension
 * prototype makes Transform.fromXml parse an InclusiveNamespaces child, whose prefix list is
 * passed to the canonicalizer.
 */
package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.c14n.CanonicalizationException;
import com.fentelor.c14n.ExclusiveCanonicalizer;
import com.fentelor.c14n.elements.InclusiveNamespacesElement;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.elements.ElementExtension;
import com.fentelor.util.Debug;
import com.fentelor.util.Namespaces;

import org.w3c.dom.Element;

import java.io.IOException;
import java.util.Collections;

public class ExclusiveC14nTransform extends CanonicalizationTransform {
    
    public static String algorithmUri = Namespaces.EXCC14N.getUri();
    
    public ExclusiveC14nTransform() {
        super(algorithmUri);
    }
    
    public byte[] transformToOctetStream(DOMCursor cursor) {

        try {
            ExclusiveCanonicalizer cizer = new ExclusiveCanonicalizer();
            
            // Prefixes from a parsed InclusiveNamespaces element go to the canonicalizer; without
            // such an extension, no prefix list is set.
            if (extension != null && extension instanceof InclusiveNamespacesElement)
            	cizer.setInclusivePrefixList(((InclusiveNamespacesElement)extension).toList());
            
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
    
    public ElementExtension createExtension() {
        // This empty element is only a prototype; the result of its fromXml is what gets stored as
        // the extension.
        return new InclusiveNamespacesElement(Collections.EMPTY_LIST);
    }
    
    public String toString() {
        return "[ExclusiveC14nTransform]";
    }
}
