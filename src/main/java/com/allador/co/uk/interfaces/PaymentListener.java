/*
 * Reports whether a payment completed, along with the tokkenOrInvoice string.
 */
package com.allador.co.uk.interfaces;

public interface PaymentListener {
	public void onPaymentComplete(boolean status, String tokkenOrInvoice);
}
