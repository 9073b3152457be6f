package com.fentelor.messaging;

import org.w3c.dom.Document;

/** Maps the requests and responses of one kind of message to and from XML. */
public abstract class MessageProvider {
	/** True when the message must only travel over a private transport. */
	public abstract boolean isPrivateTransportRequired();

	public abstract Document[] getSchemaDocuments() throws XmlMessageException;

	public abstract Document getXML(XmlRequest request) throws XmlMessageException;

	public abstract XmlResponse makeResponse(XmlRequest request, Document response)
			throws XmlMessageException;
}
