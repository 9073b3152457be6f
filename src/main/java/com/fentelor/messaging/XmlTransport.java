package com.fentelor.messaging;

import java.io.IOException;

/** Sends a request and gives back its response. */
public interface XmlTransport {
	XmlResponse sendRequest(XmlRequest request) throws IOException,
			InsecureTransportException, XmlMessageException;
}
