/*
 * Holds the ordered Transform steps of a reference and runs them in turn, converting between octet
 * streams and node-sets as each step requires. fromXml gathers the Transform children and appends
 * canonicalization when none yields bytes. When an enveloped transform is present,
 * setSignatureIndex must be called before transforming so it knows which signature to strip.
 * transform(DOMCursor) runs node-set steps up to the first step that yields bytes, then hands that
 * output and the remaining steps to transform(byte[]). That overload parses bytes back into a
 * node-set whenever a node-set step follows a byte-producing one.
 */
package com.fentelor.xmlsig.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.domutil.elements.ElementImpl;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.resource.XMLResource;
import com.fentelor.util.Debug;
import com.fentelor.util.Namespaces;
import com.fentelor.xmlsig.elements.transforms.CanonicalizationTransform;
import com.fentelor.xmlsig.elements.transforms.EnvelopedTransform;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Transforms extends ElementImpl {
    
    private static String name = "Transforms";
    private static String prefix = Namespaces.XMLSIG.getPrefix();
    private static String uri = Namespaces.XMLSIG.getUri();
    private static String[] ns = new String[] {prefix, uri};
    
    /**
     * Order matters: each step consumes the output of the one before it.
     */
    private Vector transformVector = new Vector();
    
    public void toXml(DOMWriteCursor wc) {
        wc = wc.addUnder(uri, prefix, name);
        
        Enumeration enumeration = transformVector.elements();
        while (enumeration.hasMoreElements()) {
            Transform t = (Transform)enumeration.nextElement();
            
            t.toXml(wc);
        }
    }    
        
    public static Transforms fromXml(DOMCursor cursor) {
        DOMCursor cc = placeCursor(cursor, name, prefix, uri, ns);
        
        HmacOutputLength.fromXml(cc);
        cc.getAttribute("Attribute");
        
        Transforms transforms = new Transforms();
        
        boolean exitTransformFound = false;
        
        Vector v = new Vector();
        // Collects Transform children in document order; for example, with no children v stays
        // empty and the list ends up holding only the canonicalization step appended below.
        boolean more = cc.moveToChild(Transform.uri, Transform.name);
        while (more) {
            Transform transform = Transform.fromXml(cc);
            if (transform.transformsToOctetStream()) exitTransformFound=true;
            v.add(transform);
            more = cc.moveToSibling(Transform.uri, Transform.name);
        }
        
        // no transform yields an octet stream: finish with inclusive canonicalization
        if ( !exitTransformFound ) {
        	v.add(new CanonicalizationTransform());

		}
        
        transforms.addTransforms(v);
        
        return transforms;
    }
    
    /**
     * Replaces the list instead of appending, so any transforms added earlier are discarded.
     */
    private void addTransforms(Vector v) {
        this.transformVector = v;
    }
    
    public void addTransform(Transform t) {
        transformVector.add(t);
    }
    
    // tells each enveloped-signature transform the position of its own ds:Signature
    public void setSignatureIndex(int index) {
        Enumeration enumeration = transformVector.elements();
        while (enumeration.hasMoreElements()) {
            Object t = enumeration.nextElement();
            if (t instanceof EnvelopedTransform) ((EnvelopedTransform)t).setSignatureIndex(index);
        }
    }

    
    
    /**
     * Parses the bytes into a new document with the XMLResource from ResourceFactory and wraps it
     * in a cursor; a parse IOException surfaces as IllegalStateException.
     */
    private DOMCursor asCursor(byte[] b) {
    	
    	if (Debug.getLevel() >= Debug.HIGH)
        	Debug.out("converting octet stream into node-set", Debug.HIGH);
        
        XMLResource xmlres = ResourceFactory.getXMLResource();
        // Wrap with a byte input stream
        InputStream is = new ByteArrayInputStream(b);
        
        Document document;
        try {
            document = xmlres.parseXML(is, false);
            return new DOMCursor(document);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }
    
    //returns null if the last transform returned a node-set
    //returns a byte[] if the last transform returned a byte-stream
    public byte[] transform(DOMCursor cursor) {
        
        // Work proceeds on a DOMWriteCursor filled by copyUnder from the input; after each
        // node-set step, c is rebuilt around that step's result document.
        DOMWriteCursor c = new DOMWriteCursor();
        c.copyUnder(cursor);
        
        Enumeration enumeration = transformVector.elements();
        while (enumeration.hasMoreElements()) {
        	
            Transform t = (Transform)enumeration.nextElement();
            
            if (Debug.getLevel() >= Debug.ALL)
            	Debug.out("excuting " + t, Debug.ALL);
            
            if (t.transformsToOctetStream()) { // the transforms after it take its octet stream
                Transforms rest = new Transforms();
                while (enumeration.hasMoreElements()) {
                    rest.addTransform((Transform)enumeration.nextElement());
                }
                // Recursion hands the bytes to the byte[] overload of the remaining steps. For
                // [Enveloped, Canonicalization], the canonical bytes meet an empty rest and come
                // back unchanged, and they are returned because the last step yields bytes. For
                // [Canonicalization, XPath], rest parses and filters the bytes, but null is
                // returned because the last step yields a node-set.
                byte[] b = rest.transform(t.transformToOctetStream(c));
                return ((Transform)transformVector.lastElement()).transformsToOctetStream() ? b : null;
            } else { // returns a node-set
                
                DOMCursor cursor2 = t.transformToNodeSet(c);
                Document doc = cursor2.getDocument();
                
                c = new DOMWriteCursor(doc);
            }
        }
        
        // last transform returned a node-set
        return null;
    }
    
    
    
    //returns the octet stream produced by the last transform that returned one,
    //or the input bytes if none did
    public byte[] transform(byte[] b) {
        
        DOMCursor c = null;
        byte[] bytes = b;
        boolean previousReturnedBytes = true;
        // In the case of an empty transforms list, we should start off with 
        // something. Assume the byte array is to be flagged as an octet stream
        // if the transforms list is empty.
        
        Enumeration enumeration = transformVector.elements();
        while (enumeration.hasMoreElements()) {
            Transform t = (Transform)enumeration.nextElement();
            
            if (Debug.getLevel() >= Debug.ALL)
            	Debug.out("excuting " + t, Debug.ALL);
            
            boolean toBytes = t.transformsToOctetStream();
            // Example: for [Base64, Canonicalization], this branch decodes the input. The next
            // step then sees previousReturnedBytes true, parses the decoded bytes into a node-set
            // and canonicalizes it, so the canonical bytes are returned.
            if (t.consumesRawOctetStream()) { // raw bytes consumer
                // A raw-bytes step placed right after a node-set step is an ordering error and
                // raises IllegalStateException.
                if (!previousReturnedBytes) badState(t, null);
                if (toBytes) {
                   bytes=t.transformToOctetStream(bytes);
                } else { // returns a node-set
                	c = t.transformToNodeSet(bytes);
                }
            } else { // nodeset consumer
                if (previousReturnedBytes) { // transform from bytes to cursor
                    c = asCursor(bytes);
                }
                if (c == null) badState(t, c);
                if (toBytes) {
                   bytes=t.transformToOctetStream(c);
                } else { // returns a node-set
                	
                    c = t.transformToNodeSet(c);
                }
            }
            // Tells the next step whether bytes must be parsed first; node-set results leave bytes
            // holding the last octet stream produced.
            previousReturnedBytes = toBytes;
        }
        
        return bytes;
    }
    
    
    
    
    private void badState(Transform t, DOMCursor c) {
        throw new IllegalStateException("Transformation order mismatch: "+t+" cannot consume input "+c);
    }
    
    public String toString() {
        String s = "[Transforms";
        
        Enumeration enumeration = transformVector.elements();
        while (enumeration.hasMoreElements()) {
            Transform t = (Transform)enumeration.nextElement();
            s+=t;
        }
        s+="]";
        
        return s;
    }
    
    /**
     * placeCursor signals a missing element with IllegalArgumentException, which is logged at
     * Debug.ALL and turned into false.
     */
    public static boolean isAnElementIn(DOMCursor cursor) {
        try {
            placeCursor(cursor, name, prefix, uri, ns);
            return true;
        } catch (IllegalArgumentException e) {
        	Debug.out(e.toString(), Debug.ALL);
            return false;
        }
    }
}
