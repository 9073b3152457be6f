package com.fentelor.xmlsig.elements;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.util.Namespaces;

/** The ds:HMACOutputLength child of an element. */
public class HmacOutputLength {
    
    private static String name = "HMACOutputLength";
    private static String uri = Namespaces.XMLSIG.getUri();
    
    private int length;
    
    public HmacOutputLength(int length) {
        this.length = length;
    }
    
    /** Reads the child of the cursor's element; null when there is none. */
    public static HmacOutputLength fromXml(DOMCursor cursor) {
        DOMCursor c = cursor.cloneCursor();
        if (!c.moveToChild(uri, name)) {
            return null;
        }
        return new HmacOutputLength(Integer.parseInt(c.getText().trim()));
    }
}
