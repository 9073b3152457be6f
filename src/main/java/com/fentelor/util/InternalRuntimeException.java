package com.fentelor.util;

/** An unchecked wrapper for an exception that the caller could not expect. */
public class InternalRuntimeException extends RuntimeException {
	public InternalRuntimeException(Throwable cause) {
		super(cause);
	}
}
