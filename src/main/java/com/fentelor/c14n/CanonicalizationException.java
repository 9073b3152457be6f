package com.fentelor.c14n;

/** An element that cannot be canonicalized. */
public class CanonicalizationException extends Exception {
	public CanonicalizationException(Throwable cause) {
		super(cause);
	}
}
