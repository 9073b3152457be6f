/*
 * Holds only a reference ID; both IDs, invoice and tender stay null.
 */
package com.fentelor.payment;

/**
 * Status transaction
 */

public class StatusTransaction extends ReferenceTransaction {

    public StatusTransaction(String referenceId) {
        super(null, null, null, null, referenceId);
    }
}
