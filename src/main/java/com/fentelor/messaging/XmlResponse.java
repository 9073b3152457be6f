package com.fentelor.messaging;

import org.w3c.dom.Document;

/** The answer to an XmlRequest. */
public interface XmlResponse {
	XmlRequest getRequest();

	Document getResponseDocument();
}
