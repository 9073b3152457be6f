/*
 * Holds the local name, prefix and namespace URI of ds:Signature as static fields that other
 * classes read when they look the element up.
 */
package com.fentelor.xmlsig.elements;

import com.fentelor.domutil.elements.ElementImpl;
import com.fentelor.util.Namespaces;

/** The name and namespace of the ds:Signature element. */
public class Signature extends ElementImpl {
    public static String name = "Signature";
    public static String prefix = Namespaces.XMLSIG.getPrefix();
    public static String uri = Namespaces.XMLSIG.getUri();
    public static String[] ns = new String[] {prefix, uri};
}
