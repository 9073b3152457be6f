package com.fentelor.messaging;

/** A request that its MessageProvider writes as XML. */
public interface XmlRequest {
	MessageProvider getMessageProvider();
}
