package com.fentelor.messaging;

import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * A transport to one URL: the request's provider writes the document, call
 * sends it, and the provider makes the response from the answer.
 */
public abstract class AbstractTransport implements XmlTransport {
	private URL url;

	public AbstractTransport(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	/** Sends the document and gives back the answer. */
	public abstract Document call(Document request) throws IOException,
			XmlMessageException;

	public XmlResponse sendRequest(XmlRequest request) throws IOException,
			InsecureTransportException, XmlMessageException {
		MessageProvider provider = request.getMessageProvider();

		if (provider.isPrivateTransportRequired()
				&& !"https".equalsIgnoreCase(url.getProtocol())) {
			throw new InsecureTransportException(
					"A private transport is required, not " + url);
		}

		Document response = call(provider.getXML(request));
		return provider.makeResponse(request, response);
	}
}
