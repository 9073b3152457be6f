package com.fentelor.messaging;

/** A request bound to the provider that writes it. */
public abstract class AbstractRequest implements XmlRequest {
	private MessageProvider provider;

	public AbstractRequest(MessageProvider provider) {
		this.provider = provider;
	}

	public MessageProvider getMessageProvider() {
		return provider;
	}
}
