/*
 * Fixed set of check types; the private constructor allows only these three instances, whose
 * toString returns the lowercase name.
 */
package com.fentelor.payment;

/** Check type codes. */
public class CheckType {
	public static final CheckType CORPORATE =  new CheckType("corporate");
	public static final CheckType PERSONAL =   new CheckType("personal");
	public static final CheckType GOVERNMENT = new CheckType("government");

	private String name;

	private CheckType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
