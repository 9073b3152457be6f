package com.fentelor.xmlsig.elements;

/** The canonicalization algorithms of XML Signature. */
public class CanonicalizationMethod {
    
    /** Canonical XML 1.0, without comments. */
    public static final String CanonicalizationUri = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
}
