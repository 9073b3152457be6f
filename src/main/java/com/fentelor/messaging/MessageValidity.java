package com.fentelor.messaging;

import com.fentelor.xmlsig.KeyInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Whether one signature of a message is valid, and why not. */
public class MessageValidity {
	private Document message;

	private String type;

	private KeyInfo keyInfo;

	private Exception reasonInvalid;

	private Element signature;

	private Element[] referencedElements;

	public MessageValidity(Document message, String type, KeyInfo keyInfo,
			Exception reasonInvalid, Element signature, Element[] referencedElements) {
		this.message = message;
		this.type = type;
		this.keyInfo = keyInfo;
		this.reasonInvalid = reasonInvalid;
		this.signature = signature;
		this.referencedElements = referencedElements;
	}

	public void setInvalid(Exception reasonInvalid) {
		this.reasonInvalid = reasonInvalid;
	}

	/** The reason the signature is invalid; null when it is valid. */
	public Exception getReasonInvalid() {
		return reasonInvalid;
	}

	public boolean isValid() {
		return reasonInvalid == null;
	}
}
