/*
 * Checks the argument count, builds a card sale with a two-item invoice and an ACH sale for the
 * same customer id, and sends both in one PaymentRequest whose credentials come from the second
 * and third arguments. The first argument becomes the URL, and the optional fourth picks the
 * transport object the request is sent through. The response's vendor, its partner and each
 * transaction's result are then printed.
 */
package examples;

import com.fentelor.messaging.XmlTransport;
import com.fentelor.messaging.XmlTransportNaked;
import com.fentelor.messaging.XmlTransportSOAP;
import com.fentelor.payment.AccountType;
import com.fentelor.payment.BillTo;
import com.fentelor.payment.CardTender;
import com.fentelor.payment.CardType;
import com.fentelor.payment.Currency;
import com.fentelor.payment.Invoice;
import com.fentelor.payment.InvoiceItem;
import com.fentelor.payment.PaymentRequest;
import com.fentelor.payment.PaymentResponse;
import com.fentelor.payment.PaymentTransaction;
import com.fentelor.payment.PaymentTransport;
import com.fentelor.payment.SaleTransaction;
import com.fentelor.payment.SimpleACHSale;
import com.fentelor.payment.TransactionResult;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Sends a card sale with an invoice and an ACH sale to a payment gateway and prints each result.
 * Arguments: gateway URL (https), user, password, and optionally the transport: payment (the
 * default, PaymentTransport), soap (XmlTransportSOAP) or xml (XmlTransportNaked). The gateway's
 * certificate must be trusted, for example with -Djavax.net.ssl.trustStore=...
 * -Djavax.net.ssl.trustStorePassword=...
 */
public class PaymentExample {
	public static void main(String[] args) throws Exception {
		// Only three or four arguments are accepted; any other count prints the usage and exits
		// with status 2 before any object is built.
		if (args.length < 3 || args.length > 4) {
			System.err.println("usage: java examples.PaymentExample <https://host:port/> <user> <password>"
					+ " [payment|soap|xml]");
			System.exit(2);
		}

		BillTo billTo = new BillTo("Ada Lovelace", "12 Analytical Way", "London", "CA",
				"94105", "US", "ada@example.com");
		// The 4497 total equals the two items added below: 2 × 1299 + 1 × 1899 = 2598 + 1899.
		Invoice invoice = new Invoice(new Currency(4497), billTo);
		invoice.setInvoiceNumber("INV-1001");
		invoice.addItem(new InvoiceItem(1, "Punched cards (box)", 2, new Currency(1299)));
		invoice.addItem(new InvoiceItem(2, "Brass gear", 1, new Currency(1899)));
		Calendar expires = new GregorianCalendar(2030, Calendar.DECEMBER, 31);
		CardTender card = new CardTender(CardType.VISA, "4111111111111111", expires.getTime());
		card.setVerificationNumber("123");
		card.setNameOnCard("Ada Lovelace");
		SaleTransaction cardSale = new SaleTransaction("card-1", "cust-42", invoice, card);

		SimpleACHSale achSale = new SimpleACHSale("ach-1", "cust-42", new Currency(2500),
				AccountType.CHECKING, "000123456789", "021000021");

		// Both transactions travel in a single request, with the card sale first.
		PaymentRequest request = new PaymentRequest("ExampleVendor", "ExamplePartner",
				new PaymentTransaction[] { cardSale, achSale }, args[1], args[2], null);
		URL url = new URL(args[0]);
		// The match is exact and case-sensitive, so any value other than soap or xml falls back to
		// PaymentTransport, including SOAP in capitals.
		String kind = (args.length == 4) ? args[3] : "payment";
		XmlTransport transport = kind.equals("soap") ? new XmlTransportSOAP(url)
				: kind.equals("xml") ? new XmlTransportNaked(url) : new PaymentTransport(url);
		PaymentResponse response = request.sendRequest(transport);

		System.out.println("Vendor " + response.getVendor() + ", partner " + response.getPartner());
		// Prints one line per transaction result, in the order the response returns them.
		for (TransactionResult r : response.getResults()) {
			System.out.println("Transaction " + r.getTransactionId() + ": result " + r.getResultCode()
					+ " (" + r.getResultMessage() + "), PNRef " + r.getReferenceId()
					+ ", auth code " + r.getAuthorizationCode()
					+ ", AVS street " + r.getStreetMatch() + ", zip " + r.getZipMatch()
					+ ", CV " + r.getCardVerificationMatch());
		}
	}
}
