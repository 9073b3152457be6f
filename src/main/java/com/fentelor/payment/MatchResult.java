/*
 * Fixed set of match indicators for address and postal code checks; the private constructor
 * permits only these four constants, and toString gives each one's label.
 */
package com.fentelor.payment;

/** Address Verification Service and postal code match indicators. */
public class MatchResult {
	public static final MatchResult MATCH =                 new MatchResult("match");
	public static final MatchResult NO_MATCH =              new MatchResult("no match");
	public static final MatchResult SERVICE_NOT_AVAILABLE = new MatchResult("service not available");
	public static final MatchResult SERVICE_NOT_REQUESTED = new MatchResult("service not requested");

	private String name;

	private MatchResult(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
