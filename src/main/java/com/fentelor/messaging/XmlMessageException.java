package com.fentelor.messaging;

import org.w3c.dom.Document;

/** An XML message that cannot be made, sent, secured or read. */
public class XmlMessageException extends Exception {
	private Document document;

	public XmlMessageException(String message) {
		super(message);
	}

	public XmlMessageException(Throwable cause) {
		super(cause);
	}

	public XmlMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	/** @param document the message that was being processed */
	public XmlMessageException(String message, Throwable cause, Document document) {
		super(message, cause);
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
