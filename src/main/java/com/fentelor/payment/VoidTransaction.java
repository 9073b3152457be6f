package com.fentelor.payment;

public class VoidTransaction extends ReferenceTransaction
{
    // Constructor

    /**
     * Constructor that initializes values.
     *
     * @param referenceId The id of the transaction to void.
     */
    public VoidTransaction( String referenceId )
    {
        // A void needs only the reference id, so the other four fields are null.
        super( null, null, null, null, referenceId );
    }
}
