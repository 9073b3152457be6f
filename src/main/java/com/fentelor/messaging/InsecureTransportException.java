package com.fentelor.messaging;

/** A message that must be sent privately was to go over a transport that is not. */
public class InsecureTransportException extends Exception {
	public InsecureTransportException(String message) {
		super(message);
	}
}
