package com.fentelor.messaging;

import com.fentelor.resource.DOMOperations;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The code, string, actor and detail of a SOAP-ENV:Fault. */
public class SOAPFault {
	private String code;

	private String string;

	private String actor;

	private Element detail;

	/** Reads the faultcode, faultstring, faultactor and detail children of the fault. */
	SOAPFault(Element fault) {
		for (Node n = fault.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			String name = DOMOperations.getInstance().getLocalName(n);
			if ("faultcode".equals(name)) {
				code = n.getTextContent().trim();
			} else if ("faultstring".equals(name)) {
				string = n.getTextContent().trim();
			} else if ("faultactor".equals(name)) {
				actor = n.getTextContent().trim();
			} else if ("detail".equals(name)) {
				detail = (Element) n;
			}
		}
	}

	/** The faultcode, e.g. SOAP-ENV:Client. */
	public String getCode() {
		return code;
	}

	public String getString() {
		return string;
	}

	/** The faultactor; null when there is none. */
	public String getActor() {
		return actor;
	}

	/** The detail element; null when there is none. */
	public Element getDetail() {
		return detail;
	}
}
