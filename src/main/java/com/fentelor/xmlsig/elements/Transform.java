/*
 * Defines the common base for one signature transform step: each subclass reports whether it takes
 * raw bytes or a node-set and whether it produces bytes, and implements the four conversion
 * methods, rejecting the unsupported ones through throwBadState. fromXml reads the Algorithm
 * attribute and lets TransformFactory choose the subclass. It then attaches an optional XPath
 * child and, when the subclass offers a prototype through createExtension, the extension parsed
 * from the same element. toXml writes these back as the XPath child, the Algorithm attribute and
 * the extension. The static element name and namespace are shared by every subclass, and
 * Transforms reads them to find child elements.
 */
package com.fentelor.xmlsig.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.domutil.elements.ElementExtension;
import com.fentelor.domutil.elements.ElementImpl;
import com.fentelor.util.Namespaces;
import com.fentelor.xmlsig.elements.transforms.TransformFactory;

public abstract class Transform extends ElementImpl {
    
    /**
     * Static and shared with all subclasses; Transforms reads name and uri directly when walking
     * Transform children.
     */
    protected static String name = "Transform";
    protected static String prefix = Namespaces.XMLSIG.getPrefix();
    protected static String uri = Namespaces.XMLSIG.getUri();
    protected static String[] ns = new String[] {prefix, uri};
    
    protected XPathElement xPathElement;
    /**
     * Stays null unless createExtension supplied a prototype during fromXml or setExtension was
     * called.
     */
    protected ElementExtension extension=null;
    
    private String algorithmUri;

    /**
     * Together with consumesRawOctetStream, this tells Transforms which input to feed this step
     * and whether bytes must be parsed into a node-set first.
     */
    public abstract boolean transformsToOctetStream();
    public abstract boolean consumesRawOctetStream();
    
    protected void throwBadState(Transform t, byte[] b) {
        String s = "Transform "+ t + " cannot handle " + b + " input";
        throw new UnsupportedOperationException(s);
    }
    
    protected void throwBadState(Transform t, DOMCursor c) {
        String s = "Transform "+ t + " cannot handle " + c + " input";
        throw new UnsupportedOperationException(s);
    }
    
    public abstract byte[] transformToOctetStream(DOMCursor cursor);
    public abstract byte[] transformToOctetStream(byte[] b);
    public abstract DOMCursor transformToNodeSet(DOMCursor cursor);
    public abstract DOMCursor transformToNodeSet(byte[] b);
    
    public void toXml(DOMWriteCursor wc) {
        wc = wc.addUnder(uri, prefix, name);
        
        if (xPathElement != null) {
            xPathElement.toXml(wc);
        }
        
        wc.setAttribute("Algorithm", algorithmUri);
        
        if (extension != null) {
            extension.toXml(wc);
        }
        
    }
    
    public static Transform fromXml(DOMCursor cursor) {
        DOMCursor cc = placeCursor(cursor, name, prefix, uri, ns);
        
        String algo = cc.getAttribute("Algorithm");
        
        Transform t = TransformFactory.createTransform(algo);
        
        if (XPathElement.isAnElementIn(cc)) {
            t.setXPathElement(XPathElement.fromXml(cc));
        }
        
        // createExtension returns only a prototype; its fromXml builds the stored extension from
        // this element, and subclasses that return null get no extension.
        ElementExtension ext = t.createExtension();
        
        if (ext != null) {
            ElementExtension e = ext.fromXml(cc);
            t.setExtension(e);
        }
        
        return t;
    }
    
    
    public ElementExtension createExtension() {
        return null;
    }
    
    public void setExtension(ElementExtension extension) {
        
        this.extension = extension;
    
    }
    
    private void setXPathElement(XPathElement xPathElement) {
        this.xPathElement = xPathElement;
    }
    
    public Transform(String algorithmUri) {
        this.algorithmUri = algorithmUri;
    }
    
    public String toString() {
        String s = "[Transform " + xPathElement;
        
        if (extension != null) {
            s+=extension;
        }
        
        s+="]";
        
        return s;
    }
}
