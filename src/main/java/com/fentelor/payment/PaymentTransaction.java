package com.fentelor.payment;

/** Base Payment transaction element
 *
 * @see PaymentRequest
 */
public interface PaymentTransaction extends ExtensionData {

    /** Get this transaction's ID
     *
     * @return User defined transaction unique ID
     */

    public String getTransactionId();

    /** Get this transaction's customer ID
     *
     * @return User defined customer ID
     */

    public String getCustomerId();
}
