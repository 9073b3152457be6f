package com.fentelor.payment;

import java.net.URL;

/**
 * Outcome of one PaymentTransaction. Every field is set only by the constructor and read through
 * getters, so a result does not change once built.
 */
public class TransactionResult extends ExtensionDataImpl
{
    // Result Code constants

    /**
     *Result code indicating that the transaction was approved.
     */
    public final static int APPROVED = 0;

    /**
     *Result code indicating that the transaction was rejected by the fraud policy.
     */
    public final static int FRAUD_REJECTED = -1;

    /**
     *Result code indicating that the void transaction was rejected by the fraud policy.
     */
    public final static int FRAUD_VOID_OK = -2;

    /**
     *Result code indicating that the credit transaction was rejected by the fraud policy.
     */
    public final static int FRAUD_CREDIT_OK = -3;

    /**
     *Result code indicating that the capture transaction was rejected by the fraud policy.
     */
    public final static int FRAUD_CAPTURE_OK = -4;

    /**
     *Result code indicating that void transaction failed the fraud policy after it was approved by the host.
     */
    public final static int FRAUD_VOID_FAILED = -5;

    /**
     *Result code indicating that credit transaction failed the fraud policy after it was approved by the host.
     */
    public final static int FRAUD_CREDIT_FAILED = -6;

    /**
     *Result code indicating that capture transaction failed the fraud policy after it was approved by the host.
     */
    public final static int FRAUD_CAPTURE_FAILED = -7;

    /**
     *Result code indicating that an exception occurred processing the transaction.
     */
    public final static int EXCEPTION_OCCURRED = -100;

    /**
     * Result code indicating that user authentication failed
     */
    public final static int USER_AUTH_FAILED = 1;

    private PaymentTransaction transaction = null;
    /**
     * This APPROVED default never survives: the constructor always overwrites it with the code it
     * is given.
     */
    private int resultCode = APPROVED;
    private String resultMessage = null;
    private String transactionId;
    private String referenceId;
    private MatchResult cardMatch;
    private MatchResult streetMatch;
    private MatchResult zipMatch;
    private String authCode;
    private String hostResultCode;
    private URL hostURL;
    private URL receiptURL;
    private String status;
    /**
     * Stored separately from resultCode, and the two may differ. Callers that need the code before
     * any later adjustment should read this one.
     */
    private int originalResultCode;
    private FraudResult fraudResult;

    /**
     * The fraud policy step keeps its own transaction and its own nested TransactionResult, apart
     * from the main transaction and its result code.
     */
    private PaymentTransaction fraudPolicyTransaction;
    private TransactionResult fraudPolicyResult;

    /**
     * Arguments are stored as given, without checks, so any field may be null. Result codes follow
     * the constants above: 0 approved, 1 user authentication failed, negative values for fraud
     * outcomes and -100 for an exception.
     */
    public TransactionResult (PaymentTransaction transaction,
                              int resultCode,
                              String resultMessage,
                              String transactionId,
                              String referenceId,
                              MatchResult cardMatch,
                              MatchResult streetMatch,
                              MatchResult zipMatch,
                              String authCode,
                              String hostResultCode,
                              URL hostURL,
                              URL receiptURL,
                              String status,
                              int originalResultCode,
                              FraudResult fraudResult,
                              PaymentTransaction fraudPolicyTransaction,
                              TransactionResult fraudPolicyResult,
                              Throwable exception)
    {
        this.transaction = transaction;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.transactionId = transactionId;
        this.referenceId = referenceId;
        this.cardMatch = cardMatch;
        this.streetMatch = streetMatch;
        this.zipMatch = zipMatch;
        this.authCode = authCode;
        this.hostResultCode = hostResultCode;
        this.hostURL = hostURL;
        this.receiptURL = receiptURL;
        this.status = status;
        this.originalResultCode = originalResultCode;
        this.fraudResult = fraudResult;
        this.fraudPolicyTransaction = fraudPolicyTransaction;
        this.fraudPolicyResult = fraudPolicyResult;
    }

    public PaymentTransaction getTransaction() {
        return transaction;
    }

    /**
     * Compare against the constants declared above rather than checking sign alone, since 1 is
     * also a failure.
     */
    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Throwable getException() {
        return null;
    }

    public String getTransactionId() {
        return transactionId;
    }
    
    public String getReferenceId() {
        return referenceId;
    }

    public MatchResult getCardVerificationMatch() {
        return cardMatch;
    }

    public MatchResult getStreetMatch() {
        return streetMatch;
    }

    public MatchResult getZipMatch() {
        return zipMatch;
    }

    public String getAuthorizationCode() {
        return authCode;
    }

    public String getHostResultCode() {
        return hostResultCode;
    }

    public URL getHostURL() {

		return hostURL;
    }

    public URL getReceiptURL() {

		return receiptURL;
    }

    public String getStatus() {
        return status;
    }

    public int getOriginalResultCode() {
        return originalResultCode;
    }

    public FraudResult getFraudResult() {
        return fraudResult;
    }

}
