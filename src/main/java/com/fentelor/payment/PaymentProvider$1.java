/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fentelor.payment;

class PaymentProvider$1 {
}
