package com.fentelor.messaging;

import org.w3c.dom.Document;

/** A response that keeps its request and the document it was read from. */
public abstract class AbstractResponse implements XmlResponse {
	private XmlRequest request;

	private Document responseDocument;

	public AbstractResponse(XmlRequest request, Document responseDocument) {
		this.request = request;
		this.responseDocument = responseDocument;
	}

	public XmlRequest getRequest() {
		return request;
	}

	public Document getResponseDocument() {
		return responseDocument;
	}
}
