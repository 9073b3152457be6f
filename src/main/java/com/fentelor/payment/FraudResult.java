/*
 * Carries the outcome of a fraud check: a score, arrays of reason and exception codes, and an
 * error code with its message. Every value is set by the constructor and read through getters.
 * FraudPolicy accepts a transaction when this score is at or below its threshold.
 */
package com.fentelor.payment;

public class FraudResult {

	public static final int REASON_NONE = 0;
	public static final int REASON_UNUSUAL_TIME = 1;

	public static final int EXCEPT_MOD_10 = 101;
	public static final int EXCEPT_CARD_GENERATOR_BIN = 102;
	public static final int EXCEPT_FOREIGN_CARD = 103;
	public static final int EXCEPT_ANON_DOMAIN = 104;
	public static final int EXCEPT_SHIP_TO_BILL_TO = 105;
	public static final int EXCEPT_FOREIGN_SHIP_TO = 106;
	public static final int EXCEPT_FOREIGN_BILL_TO = 107;


	public static final int ERROR_NONE = 0;
	public static final int ERROR_CONFIG_FILE = 1;

	/**
	 * These initial values are always replaced, because the only constructor assigns every field.
	 */
	private int score = 0;
	private int reasons[] = {REASON_NONE, REASON_NONE, REASON_NONE};
	private int exceptions[] = {REASON_NONE, REASON_NONE, REASON_NONE,
								REASON_NONE, REASON_NONE, REASON_NONE,
								REASON_NONE};
	private int errorCode = ERROR_NONE;
	private String errorMsg = "No error detected.";

	/**
	 * The arrays are kept by reference, not copied, so later changes by the caller show through
	 * the getters.
	 */
	public FraudResult(int score, int[] reasons, int[] exceptions,
					   int errorCode, String errorMsg) {
		this.score = score;
		this.reasons = reasons;
		this.exceptions = exceptions;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getScore() {
		return score;
	}

	public int[] getReasons() {
		return reasons;
	}

	public int[] getExceptions() {
		return exceptions;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMsg;
	}
}
