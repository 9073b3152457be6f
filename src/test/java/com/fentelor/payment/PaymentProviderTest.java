/*
 * Checks the default payment provider in both directions. A request holding one transaction of
 * each kind is published, parsed back and queried by XPath for expected values. A canned response
 * is read into results tied to the request's transactions, and both documents are validated
 * against the provider's schemas. Field length and currency rules are checked through the
 * exceptions that constructors and setters throw.
 */
package com.fentelor.payment;

import static org.junit.jupiter.api.Assertions.*;

import com.fentelor.messaging.MessageProvider;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.xpath.XPath;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

class PaymentProviderTest {
	static final String NS = "http://www.fentelor.com/XMLPay";

	/**
	 * Month 0 is January in GregorianCalendar. The card tender writes this date as the year
	 * followed by a two-digit month, checked as ExpDate below.
	 */
	static final Date EXP = new GregorianCalendar(2031, 0, 15).getTime();

	/**
	 * The default provider is shared by every test here; it builds request documents, reads
	 * responses and supplies schemas.
	 */
	static final MessageProvider P = PaymentProvider.getDefaultProvider();

	/**
	 * Two results. The first carries Id s1, match results and fraud data in ExtData. The second
	 * has no Id, no OrigResult and only one ExtData, which exercises the defaults.
	 */
	static final String RESPONSE = "<XMLPayResponse xmlns='" + NS + "'><ResponseData><Vendor>v</Vendor>"
			+ "<Partner>p</Partner><TransactionResults><TransactionResult Id='s1'><Result>0</Result>"
			+ "<AVSResult><StreetMatch>Match</StreetMatch><ZipMatch>No Match</ZipMatch></AVSResult>"
			+ "<CVResult>Service Not Available</CVResult><Message>Approved</Message><PNRef>PN-1</PNRef>"
			+ "<AuthCode>AC1</AuthCode><HostCode>00</HostCode><HostURL>https://host.example/h</HostURL>"
			+ "<OrigResult>4</OrigResult><Status>settled</Status><ReceiptURL>https://host.example/r</ReceiptURL>"
			+ "<ExtData Name='SCORE' Value='42'/><ExtData Name='REASON2' Value='1'/>"
			+ "<ExtData Name='EXCEPTION7' Value='105'/><ExtData Name='FRAUDCODE' Value='1'/>"
			+ "<ExtData Name='FRAUDMSG' Value='bad config'/></TransactionResult>"
			+ "<TransactionResult><Result>12</Result><Message>Declined</Message><ExtData Name='X' Value='y'/>"
			+ "</TransactionResult></TransactionResults></ResponseData></XMLPayResponse>";

	/** A card sale with a full invoice, tender and extension data. */
	static SimpleCardSale sale() throws Exception {
		// Amounts are in hundredths: 12345 is written as 123.45, which equals three items at 40.00
		// (120.00) plus 3.45 tax.
		SimpleCardSale sale = new SimpleCardSale("s1", "c1", new Currency(12345), CardType.VISA, "4111111111111111", EXP);
		sale.getCardTender().setVerificationNumber("123");
		// Extension values become ExtData elements with Name and Value attributes, checked below
		// as ORIGIN and GIFT.
		sale.setExtensionValue("ORIGIN", "web");
		Invoice inv = sale.getInvoice();
		inv.setInvoiceNumber("INV-1");
		BillTo billTo = new BillTo("Ann", "1 Main St", "Springfield", "IL", "62701", "USA", "ann@example.com");
		billTo.setPONumber("PO-7");
		inv.setBillTo(billTo);
		BillFrom from = new BillFrom();
		from.setName("Shop");
		from.setURL(new URL("https://shop.example/"));
		inv.setBillFrom(from);
		Address shipTo = new Address();
		shipTo.setCity("Dayton");
		inv.setShipTo(shipTo);
		inv.addDescription("Widgets");
		inv.addDescription("Gift wrap");
		InvoiceItem item = new InvoiceItem(1, "Widget", 3, new Currency(4000));
		item.setSKUCode("W-1");
		item.setTotalAmount(new Currency(12000));
		inv.addItem(item);
		inv.setTaxAmount(new Currency(345));
		inv.setExtensionValue("GIFT", "Y");
		return sale;
	}

	/** A request with each transaction kind. */
	static PaymentRequest request() throws Exception {
		// SAVING and CHECKING are written as S and C. The prenote flag is written as Y here and
		// left as N on the ACH credit.
		SimpleACHSale ach = new SimpleACHSale("ach", null, new Currency(700), AccountType.SAVING, "12345", "021000021");
		ach.getACHTender().setPrenote(true);
		SimpleCheckSale check = new SimpleCheckSale("chk", null, new Currency(900),
				new BillTo("Ann", "1 Main St", "Springfield", "IL", "62701", "USA", "ann@example.com"),
				CheckType.PERSONAL, "1001", "0210000210012345");
		check.getCheckTender().setDLNumber("D-9");
		check.getCheckTender().setDateOfBirth(new GregorianCalendar(1980, 0, 2).getTime());
		// The order fixes the //Transaction[n] indexes used below: 1 sale, 2 authorization, 3
		// capture, 4 force capture, 5 to 7 credits (by card, by reference, and by reference with
		// an amount), 8 ACH sale, 9 ACH credit, 10 check sale, 11 void, 12 status.
		return new PaymentRequest("v", "p", new PaymentTransaction[] { sale(),
				new SimpleCardAuthorization("a1", null, new Currency(100), CardType.MASTERCARD, "5500000000000004", EXP),
				new SimpleCardCapture("cap", null, "PN-A", new Currency(5000)),
				new SimpleCardForceCapture("fc", null, "AC123", new Currency(200), CardType.AMEX, "378282246310005", EXP),
				new SimpleCardCredit("cr1", null, new Currency(300), CardType.VISA, "4111111111111111", EXP),
				new SimpleCardCredit("cr2", null, "PN-S"),
				new SimpleCardCredit("cr3", null, "PN-S", new Currency(500)),
				ach,
				new SimpleACHCredit("achc", null, new Currency(800), AccountType.CHECKING, "67890", "021000021"),
				check, new VoidTransaction("PN-V"), new StatusTransaction("PN-Q") }, "user", "secret", null);
	}

	/** The request's document as the transport sends it: published and parsed again. */
	static Document wire(PaymentRequest r) throws Exception {
		StringWriter w = new StringWriter();
		// Publishing and parsing again checks the text that would go on the wire rather than the
		// in-memory DOM.
		ResourceFactory.getXMLResource().publish(P.getXML(r), w);
		return parse(w.toString());
	}

	static Document parse(String xml) throws Exception {
		return ResourceFactory.getXMLResource().parseXML(new StringReader(xml));
	}

	/** Nodes at the path, its element names taken in the XMLPay namespace. */
	static NodeList nodes(Document d, String path) throws Exception {
		// Prefixes each step that starts with a capital letter, at the start or after a slash,
		// with x:, which is bound to the XMLPay namespace. Example: //Transaction[1]/Sale/PayData
		// becomes //x:Transaction[1]/x:Sale/x:PayData, while @Id and steps inside [ predicates are
		// left alone.
		return new XPath(path.replaceAll("(^|/)(?=[A-Z])", "$1x:"), Collections.singletonMap("x", NS)).evaluate(d);
	}

	/** Asserts each path's text against the value after it (null: no such node). */
	static void check(Document d, String... pathsAndValues) throws Exception {
		for (int i = 0; i < pathsAndValues.length; i += 2) {
			NodeList n = nodes(d, pathsAndValues[i]);
			// Only the first node's text is compared. An expected null requires the path to select
			// nothing, and the path serves as the failure message.
			assertEquals(pathsAndValues[i + 1], n.getLength() == 0 ? null : n.item(0).getTextContent(), pathsAndValues[i]);
		}
	}

	@Test
	void composesEveryTransaction() throws Exception {
		Document d = wire(request());
		// Each of the twelve transactions becomes exactly one Transaction element.
		assertEquals(12, nodes(d, "//Transaction").getLength());
		String s = "//Transaction[1]/Sale/", inv = s + "PayData/Invoice/", card = s + "PayData/Tender/Card/";
		// The test never sets Timeout 30, version 1.1 or TaxExempt N, so they come from defaults.
		// Amounts follow the hundredths rule: 4000 is written as 40.00, 300 as 3.00 and 5000 as
		// 50.00. Card dates print as year and month, DOB as year, month and day. The void, made
		// without an id, has no Id attribute, and a credit by reference alone has no Invoice.
		check(d, "/XMLPayRequest/@Timeout", "30", "/XMLPayRequest/@version", "1.1",
				"/XMLPayRequest/RequestData/Vendor", "v", "//RequestData/Partner", "p",
				"/XMLPayRequest/RequestAuth/UserPass/User", "user", "//UserPass/Password", "secret",
				"//Transaction[1]/@Id", "s1", "//Transaction[1]/@CustRef", "c1",
				inv + "InvNum", "INV-1", inv + "BillFrom/Name", "Shop", inv + "BillFrom/URL", "https://shop.example/",
				inv + "BillTo/Name", "Ann", inv + "BillTo/Address/State", "IL", inv + "BillTo/EMail", "ann@example.com",
				inv + "BillTo/PONum", "PO-7", inv + "BillTo/TaxExempt", "N", inv + "ShipTo/Address/City", "Dayton",
				inv + "Description[2]", "Gift wrap", inv + "Items/Item/@Number", "1", inv + "Items/Item/SKU", "W-1",
				inv + "Items/Item/Description", "Widget", inv + "Items/Item/Quantity", "3",
				inv + "Items/Item/UnitPrice", "40.00", inv + "Items/Item/TotalAmt", "120.00",
				inv + "TaxAmt", "3.45", inv + "TotalAmt", "123.45", inv + "ExtData[@Name='GIFT']/@Value", "Y",
				card + "CardType", "visa", card + "CardNum", "4111111111111111", card + "ExpDate", "203101",
				card + "CVNum", "123", s + "ExtData[@Name='ORIGIN']/@Value", "web",
				"//Transaction[2]/Authorization/PayData/Tender/Card/CardType", "mastercard",
				"//Transaction[3]/Capture/PNRef", "PN-A", "//Transaction[3]/Capture/Invoice/TotalAmt", "50.00",
				"//Transaction[4]/ForceCapture/AuthCode", "AC123",
				"//Transaction[4]/ForceCapture/PayData/Tender/Card/CardType", "amex",
				"//Transaction[5]/Credit/Tender/Card/CardNum", "4111111111111111",
				"//Transaction[5]/Credit/Invoice/TotalAmt", "3.00", "//Transaction[5]/Credit/PNRef", null,
				"//Transaction[6]/Credit/PNRef", "PN-S", "//Transaction[6]/Credit/Invoice", null,
				"//Transaction[7]/Credit/PNRef", "PN-S", "//Transaction[7]/Credit/Invoice/TotalAmt", "5.00",
				"//Transaction[8]/Sale/PayData/Tender/ACH/AcctType", "S", "//Transaction[8]//ACH/AcctNum", "12345",
				"//Transaction[8]//ACH/ABA", "021000021", "//Transaction[8]//ACH/Prenote", "Y",
				"//Transaction[9]/Credit/Tender/ACH/AcctType", "C", "//Transaction[9]//ACH/Prenote", "N",
				"//Transaction[10]/Sale/PayData/Invoice/BillTo/Name", "Ann",
				"//Transaction[10]//Check/CheckType", "P", "//Transaction[10]//Check/CheckNum", "1001",
				"//Transaction[10]//Check/MICR", "0210000210012345", "//Transaction[10]//Check/DL", "D-9",
				"//Transaction[10]//Check/DOB", "19800102",
				"//Transaction[11]/Void/PNRef", "PN-V", "//Transaction[11]/@Id", null,
				"//Transaction[12]/GetStatus/PNRef", "PN-Q");
	}

	@Test
	void lengthAndCurrencyRules() throws Exception {
		// Each of these calls must throw: the EUR currency code, a 20-digit card number, a
		// 21-character invoice number, a three-letter state, and the given check tender values.
		assertThrows(IllegalArgumentException.class, () -> new Currency(1, "EUR"));
		assertThrows(IllegalArgumentException.class,
				() -> new CardTender(CardType.VISA, "41111111111111111111", EXP));
		assertThrows(IllegalArgumentException.class, () -> new Invoice(new Currency(1)).setInvoiceNumber("123456789012345678901"));
		assertThrows(IllegalArgumentException.class, () -> new BillTo("Ann", "1 Main St", "Springfield", "ILL", "62701", "USA", null));
		assertThrows(IllegalArgumentException.class, () -> new CheckTender(CheckType.PERSONAL, "123456789", "1"));
		// an amount under one unit keeps its minus sign
		check(wire(new PaymentRequest("v", "p", new PaymentTransaction[] { new SimpleCardCredit("cr", null,
				new Currency(-50), CardType.VISA, "4111111111111111", EXP) }, "user", "secret", null)),
				"//Credit/Invoice/TotalAmt", "-0.50");
	}

	@Test
	void readsResponse() throws Exception {
		PaymentRequest request = new PaymentRequest("v", "p",
				new PaymentTransaction[] { sale(), new VoidTransaction("PN-0") }, "user", "secret", null);
		// The test asserts that the first result is tied to the sale with Id s1, and the second,
		// which has no Id, to the void.
		PaymentResponse response = (PaymentResponse) P.makeResponse(request, parse(RESPONSE));
		assertEquals("v", response.getVendor());
		assertEquals("p", response.getPartner());
		TransactionResult[] r = response.getResults();
		assertEquals(2, r.length);
		assertSame(request.getTransactions()[0], r[0].getTransaction());
		assertEquals(0, r[0].getResultCode());
		assertEquals("Approved", r[0].getResultMessage());
		assertEquals("s1", r[0].getTransactionId());
		assertEquals("PN-1", r[0].getReferenceId());
		assertEquals("AC1", r[0].getAuthorizationCode());
		assertEquals("00", r[0].getHostResultCode());
		assertSame(MatchResult.MATCH, r[0].getStreetMatch());
		assertSame(MatchResult.NO_MATCH, r[0].getZipMatch());
		assertSame(MatchResult.SERVICE_NOT_AVAILABLE, r[0].getCardVerificationMatch());
		assertEquals(4, r[0].getOriginalResultCode());
		assertEquals("settled", r[0].getStatus());
		assertEquals(new URL("https://host.example/h"), r[0].getHostURL());
		assertEquals(new URL("https://host.example/r"), r[0].getReceiptURL());
		assertEquals("42", r[0].getExtensionValue("SCORE"));
		FraudResult f = r[0].getFraudResult();
		assertEquals(42, f.getScore());
		// REASON2=1 fills the second of three reason slots, and EXCEPTION7=105 fills the seventh
		// of seven exception slots. SCORE appears both as raw extension text and as the score 42.
		// FRAUDCODE and FRAUDMSG become the error code and message.
		assertArrayEquals(new int[] { 0, 1, 0 }, f.getReasons());
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 105 }, f.getExceptions());
		assertEquals(1, f.getErrorCode());
		assertEquals("bad config", f.getErrorMessage());

		assertSame(request.getTransactions()[1], r[1].getTransaction());
		assertEquals(12, r[1].getResultCode());
		assertEquals("Declined", r[1].getResultMessage());
		assertEquals("y", r[1].getExtensionValue("X"));
		// Without fraud ExtData there is no fraud result. An absent AVSResult or PNRef reads as
		// null, and a missing OrigResult reads as -100.
		assertNull(r[1].getFraudResult());
		assertNull(r[1].getStreetMatch());
		assertNull(r[1].getReferenceId());
		assertEquals(-100, r[1].getOriginalResultCode());
	}

	@Test
	void schemasValidateRequestAndResponse() throws Exception {
		// The provider supplies three schema documents; the second is the one the others include.
		Document[] docs = P.getSchemaDocuments();
		assertEquals(3, docs.length);
		StringWriter types = new StringWriter();
		ResourceFactory.getXMLResource().publish(docs[1], types);
		SchemaFactory f = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// XMLPay.xsd includes XMLPayTypes.xsd: give it the second document
		f.setResourceResolver((type, ns, publicId, systemId, base) -> {
			LSInput in = ((DOMImplementationLS) docs[1].getImplementation()).createLSInput();
			in.setStringData(types.toString());
			return in;
		});
		// Only the first and third documents are compiled directly; the second enters through the
		// resolver.
		Validator v = f.newSchema(new Source[] { new DOMSource(docs[2]), new DOMSource(docs[0]) }).newValidator();
		Document request = wire(request());
		v.validate(new DOMSource(parse(RESPONSE)));
		v.validate(new DOMSource(request));
		// a signed request carries ds:Signature as the last child
		request.getDocumentElement().appendChild(request.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:Signature"));
		v.validate(new DOMSource(request));
		request.getDocumentElement().removeChild(nodes(request, "//RequestAuth").item(0));
		assertThrows(SAXException.class, () -> v.validate(new DOMSource(request)));
	}
}
