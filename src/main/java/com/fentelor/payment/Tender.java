package com.fentelor.payment;

/** Payment: Tender base interface
 */
public interface Tender extends ExtensionData {
}
