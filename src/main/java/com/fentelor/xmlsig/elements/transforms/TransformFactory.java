/*
 * Maps a Transform Algorithm URI to a new transform made with its no-argument constructor, trying
 * five known algorithms in turn.
 */
package com.fentelor.xmlsig.elements.transforms;

import com.fentelor.xmlsig.elements.Transform;

/** Makes a new transform for an algorithm URI. */
public class TransformFactory {
    
    public static Transform createTransform(String algorithmUri) {
        if (Base64Transform.algorithmUri.equals(algorithmUri)) {
            return new Base64Transform();
        } else if (CanonicalizationTransform.algorithmUri.equals(algorithmUri)) {
            return new CanonicalizationTransform();
        } else if (ExclusiveC14nTransform.algorithmUri.equals(algorithmUri)) {
            return new ExclusiveC14nTransform();
        } else if (EnvelopedTransform.algorithmUri.equals(algorithmUri)) {
            return new EnvelopedTransform();
        } else if (XPathTransform.algorithmUri.equals(algorithmUri)) {
            return new XPathTransform();
        }
        // Any other URI, null included, reaches this throw, since every comparison calls equals on
        // the constant rather than on the argument.
        throw new IllegalArgumentException("Unknown transform algorithm: " + algorithmUri);
    }
}
