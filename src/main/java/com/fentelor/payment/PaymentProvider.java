/*
 * Converts payment requests into XMLPay request documents, and parses XMLPay response documents
 * back into payment responses, for the MessageProvider framework. getXML walks a PaymentRequest
 * from the top down with cloned DOMWriteCursors. It writes the request header and then one
 * Transaction element per transaction, dispatching by transaction and tender type to writers for
 * invoices, addresses, items, amounts and extension data. makeResponse walks the response with a
 * DOMCursor, pairing each TransactionResult element with the request transaction at the same
 * position and collecting result fields, match results, extension data and fraud values. Parsed
 * schema documents and the default provider live in static fields shared by every instance.
 */
package com.fentelor.payment;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.messaging.MessageProvider;
import com.fentelor.messaging.XmlMessageException;
import com.fentelor.messaging.XmlRequest;
import com.fentelor.messaging.XmlResponse;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.xmlsig.util.XMLSigSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides the mapping of XML/EDI <code>XMLPayRequest</code> and <code>XMLPayResponse</code> Class to/from
 * XML messages. This is the Default XML implementation for payment messages for <code>Partner</code> and
 * <code>Vendor</code> control information, PayData fields, the <code>TransactionType</code> elements, Extension Data
 * fields, <code>TransactionType</code> specific elements, and the current transaction results.
 */
public class PaymentProvider extends MessageProvider {
	/*
	 * XML Namespace constants. Change these to match the schema you're using.
	 */
	private static final String XP_PREFIX = null; // XML prefix

	/**
	 * Written as the literal value of the root element's xmlns attribute, because the root element
	 * itself is created with a null namespace.
	 */
	private static final String XP_DEFAULT_NAMESPACE = "http://www.fentelor.com/XMLPay";

	/** Name of the namespace used in request documents */
	private static final String XP_NAMESPACE = "http://www.fentelor.com/XMLPay";

	/** Name of the namespace used in response documents */
	private static final String XP_RESPONSE_NAMESPACE = "http://www.fentelor.com/XMLPay";

	/** List of XML Schema files needed to validate request and response messages */
	private static final String[] SCHEMA_FILES = { "XMLPay.xsd", "XMLPayTypes.xsd" };

	/** Parsed XML Schema documents for this XML message */
	private static volatile Document[] schemaDocuments;

	/**
	 * Static and shared by all callers, so a provider installed through setDefaultProvider
	 * replaces the one that every later getDefaultProvider call returns.
	 */
	private static MessageProvider defaultProvider;

	/**
	 * Returns the current MessageProvider, creating a PaymentProvider if none has been set.
	 * 
	 * @return an instance of the PaymentProvider
	 */
	public static MessageProvider getDefaultProvider() {
		// Lazy creation: the first call builds a PaymentProvider unless setDefaultProvider has
		// already stored another provider.
		if ( defaultProvider == null )
			defaultProvider = new PaymentProvider();
		return defaultProvider;
	}

	/**
	 * Set the current MessageProvider returned by <code>getDefaultProvider()</code>.
	 * 
	 * @param provider a MessageProvider class.
	 */
	public static void setDefaultProvider( MessageProvider provider ) {
		defaultProvider = provider;
	}

	/**
	 * Return a flag indicating whether the transport must handle the message securely.
	 * 
	 * @return a boolean: <code>true</code> if this message is should be privately transported, and <code>false</code> if
	 *         not.
	 */
	public boolean isPrivateTransportRequired() {
		// Unconditional: every payment message handled by this provider asks the transport for
		// private handling.
		return true;
	}

	/**
	 * Returns the parsed set of Schema Documents that will be used for schema validation.
	 * 
	 * @throws com.fentelor.messaging.XmlMessageException if the schema documents cannot be loaded.
	 * @return an array of Document(s)
	 */
	public Document[] getSchemaDocuments()
			throws XmlMessageException {
		// Parsed once and cached in a static field, so every PaymentProvider shares the same
		// array, set only once it is full.
		if ( schemaDocuments != null )
			return schemaDocuments;

		// One slot per listed schema file plus one extra slot, which is filled last with the XML
		// signature schema.
		Document[] docs = new Document[ SCHEMA_FILES.length + 1 ];

		try {
			int i = 0;
			for (; i < SCHEMA_FILES.length; i++ ) {
				// The resources are looked up relative to this class's package, one file at a
				// time, in the order given by SCHEMA_FILES.
				InputStream is = PaymentProvider.class.getResourceAsStream( SCHEMA_FILES[ i ] );
				InputStreamReader reader = new InputStreamReader( is );
				docs[ i ] = ResourceFactory.getXMLResource().parseXML( reader );
				reader.close();
			}

			// Load the digital signature schema definition
			docs[ i ] = XMLSigSchema.getSchemaDocument();
		} catch ( IOException e ) {
			throw new XmlMessageException( "Error loading schema documents", e );
		}

		// The static field is assigned only after every slot is filled, so an IOException part way
		// through leaves it null and the next call tries again.
		schemaDocuments = docs;
		return docs;
	}

	/**
	 * Convert an XMLRequest to a Document
	 * 
	 * @param request
	 *            XMLRequest: (e.g. PaymentRequest) to be converted to a Document.
	 * 
	 * @exception com.fentelor.messaging.XmlMessageException
	 */
	public Document getXML( XmlRequest request )
			throws XmlMessageException {
		DOMWriteCursor wc = new DOMWriteCursor();

		// The cast assumes the request is a PaymentRequest; any other XmlRequest type raises a
		// ClassCastException here.
		PaymentRequestToXML( (PaymentRequest) request, wc );

		return wc.getDocument();
	}

	/**
	 * Convert Document into an XMLPay Response.
	 * 
	 * @param request
	 *            XMLRequest: A PaymentRequest
	 * @param response
	 *            Document: An XMLPay response
	 * 
	 * @exception com.fentelor.messaging.XmlMessageException
	 * 
	 * @see com.fentelor.messaging.XmlResponse
	 * 
	 * @return XMLResponse: A PaymentResponse
	 */
	public XmlResponse makeResponse( XmlRequest request, Document response )
			throws XmlMessageException {
		DOMCursor c = new DOMCursor( response );

		// The whole response document is handed over with the request, because each result is
		// matched to the request transaction at the same position.
		return PaymentResponseFromXML( c, (PaymentRequest) request );
	}

	/*
	 * 
	 * Private methods for XMLPayRequest to XML (Document) conversion.
	 */
	private void PaymentRequestToXML( PaymentRequest r, DOMWriteCursor wc ) {
		// Works on a clone so the caller's cursor is not moved by the additions below.
		wc = wc.cloneWriteCursor();

		// XMLPayRequest Element
		wc = wc.addUnder( null, XP_PREFIX, "XMLPayRequest" );
		// The timeout comes from the request as an int and is written as its decimal text.
		wc.setAttribute( "Timeout", Integer.toString( r.getTimeout() ) );
		wc.setAttribute( "version", "1.1" );

		// Add the name space declaration as a "virtual attribute"
		Element c = wc.getElement();
		// The namespace is set as a plain attribute on the DOM element rather than through the
		// cursor, so the document root carries the default namespace declaration.
		c.setAttribute( "xmlns", XP_DEFAULT_NAMESPACE );

		// RequestAuth, Password, User, Partner, Vendor
		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "RequestAuth" );
		// Keeps a cursor on RequestAuth so that RequestData can be placed as its sibling once the
		// user and password are written.
		DOMWriteCursor wcSave = wc.cloneWriteCursor();
		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "UserPass" );
		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "Password" );
		wc.setText( r.getPassword() );
		// User is added with addBefore on the Password cursor, so it is placed next to Password as
		// a sibling inside UserPass, not nested under it.
		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "User" );
		wc.setText( r.getUser() );

		// RequestData is built from the saved RequestAuth cursor, so it becomes a sibling of
		// RequestAuth under XMLPayRequest.
		wc = wcSave.addBefore( XP_NAMESPACE, XP_PREFIX, "RequestData" );

		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "Transactions" );
		wcSave = wc.cloneWriteCursor();
		// Partner and then Vendor are added with addBefore, starting from the Transactions cursor,
		// so both sit beside Transactions inside RequestData.
		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "Partner" );
		wc.setText( r.getPartner() );
		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "Vendor" );
		wc.setText( r.getVendor() );

		PaymentTransaction[] transactions = r.getTransactions();
		int nTransactions = (transactions != null ? transactions.length : 0);
		// Each transaction gets its own clone of the Transactions cursor, so every Transaction
		// element is appended directly under Transactions; a null or empty array writes none.
		DOMWriteCursor wctrx = wcSave.cloneWriteCursor();
		for (int i = 0; i < nTransactions; i++ )
			TransactionToXML( transactions[ i ], wctrx.cloneWriteCursor() );
	}

	/**
	 * Writes one Transaction element with optional Id and CustRef attributes, then fills it
	 * according to the concrete transaction type. A null transaction writes nothing.
	 */
	private void TransactionToXML( PaymentTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		String data = null;

		if ( t == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Transaction" );

		data = t.getTransactionId();
		if ( data != null )
			wc.setAttribute( "Id", data );
		data = t.getCustomerId();
		if ( data != null )
			wc.setAttribute( "CustRef", data );

		// The first matching instanceof test wins, so the order of these tests decides the element
		// when one transaction class extends another. A type matching none of them leaves the
		// Transaction element with only its attributes.
		if ( t instanceof SaleTransaction )
			SaleToXML( (SaleTransaction) t, wc );
		else if ( t instanceof CreditTransaction )
			CreditToXML( (CreditTransaction) t, wc );
		else if ( t instanceof AuthorizationTransaction )
			AuthorizationToXML( (AuthorizationTransaction) t, wc );
		else if ( t instanceof CaptureTransaction )
			CaptureToXML( (CaptureTransaction) t, wc );
		else if ( t instanceof ForceCaptureTransaction )
			ForceCaptureToXML( (ForceCaptureTransaction) t, wc );
		else if ( t instanceof VoidTransaction )
			VoidToXML( (VoidTransaction) t, wc );
		else if ( t instanceof StatusTransaction )
			StatusToXML( (StatusTransaction) t, wc );
	}

	/**
	 * Appends one ExtData element, carrying Name and Value attributes, for each extension name.
	 * Entries with a null name or a null value are skipped, so they are not written at all.
	 */
	private void ExtDataToXML( ExtensionData extData, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		String name = null;
		String value = null;

		if ( extData == null )
			return;

		String[] names = extData.getExtensionNames();
		for (int i = 0; i < names.length; i++ ) {
			name = names[ i ];
			if ( name == null )
				continue;
			value = extData.getExtensionValue( name );
			if ( value == null )
				continue;
			wcSave = wcIn.cloneWriteCursor();
			wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "ExtData" );
			wc.setAttribute( "Name", name );
			wc.setAttribute( "Value", value );
		}
	}

	private void SaleToXML( SaleTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Sale" );

		PayDataToXML( t, wc );
		ExtDataToXML( t, wc );
	}

	/**
	 * Writes a Credit element that refers to an earlier transaction through PNRef when a reference
	 * id exists, and otherwise carries the tender itself.
	 */
	private void CreditToXML( CreditTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		String data = null;

		wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Credit" );
		wcSave = wc.cloneWriteCursor();

		data = t.getReferenceId();
		if ( data != null ) {
			wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "PNRef" );
			wc.setText( data );
		} else {
			TenderToXML( t.getTender(), wc );
		}

		// Invoice and extension data go under Credit through the saved cursor, after PNRef or
		// Tender, whichever branch ran.
		InvoiceToXML( t.getInvoice(), wcSave );
		ExtDataToXML( t, wcSave );
	}

	private void AuthorizationToXML( AuthorizationTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Authorization" );

		PayDataToXML( t, wc );
		ExtDataToXML( t, wc );
	}

	/**
	 * Capture, Void and GetStatus share one shape: a PNRef child holding the reference id,
	 * followed by the extension data of the transaction.
	 */
	private void CaptureToXML( CaptureTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Capture" );

		wcSave = wc.cloneWriteCursor();
		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "PNRef" );
		wc.setText( t.getReferenceId() );

		InvoiceToXML( t.getInvoice(), wcSave );
		ExtDataToXML( t, wcSave );
	}

	/**
	 * Writes the PayData block first and then AuthCode, both directly under ForceCapture, followed
	 * by the extension data.
	 */
	private void ForceCaptureToXML( ForceCaptureTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "ForceCapture" );

		wcSave = wc.cloneWriteCursor();
		PayDataToXML( t, wc );

		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "AuthCode" );
		wc.setText( t.getAuthorizationCode() );

		ExtDataToXML( t, wcSave );
	}

	private void VoidToXML( VoidTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Void" );

		wcSave = wc.cloneWriteCursor();
		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "PNRef" );
		wc.setText( t.getReferenceId() );
		ExtDataToXML( t, wcSave );
	}

	private void StatusToXML( StatusTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "GetStatus" );

		wcSave = wc.cloneWriteCursor();
		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "PNRef" );
		wc.setText( t.getReferenceId() );

		ExtDataToXML( t, wcSave );
	}

	/**
	 * PayData is omitted entirely when both the tender and the invoice are null. When it is
	 * written, Invoice is placed before Tender.
	 */
	private void PayDataToXML( StandardTransaction t, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		Invoice invoice = null;
		Tender tender = null;

		tender = t.getTender();
		invoice = t.getInvoice();

		if ( tender != null || invoice != null ) {
			DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
			wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "PayData" );

			InvoiceToXML( invoice, wc );
			TenderToXML( tender, wc );
		}
	}

	/**
	 * The Tender wrapper is created before the type test, so a tender that is not ACH, card or
	 * check yields an empty Tender element.
	 */
	private void TenderToXML( Tender tender, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( tender == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Tender" );
		if ( tender instanceof ACHTender )
			ACHTenderToXML( (ACHTender) tender, wc );
		else if ( tender instanceof CardTender )
			CardTenderToXML( (CardTender) tender, wc );
		else if ( tender instanceof CheckTender )
			CheckTenderToXML( (CheckTender) tender, wc );
	}

	/**
	 * Writes Prenote, then builds ABA, AcctNum and AcctType with addBefore, so each new field is
	 * placed ahead of the previous one. Extension data is appended under the ACH element through
	 * the saved wcTender cursor.
	 */
	private void ACHTenderToXML( ACHTender ach, DOMWriteCursor wcIn ) {
		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		DOMWriteCursor wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "ACH" );
		DOMWriteCursor wcTender = wc.cloneWriteCursor();

		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "Prenote" );
		// Booleans in this format are written as the single letters Y and N.
		wc.setText( ach.isPrenote() ? "Y" : "N" );

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "ABA" );
		wc.setText( ach.getABANumber() );

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "AcctNum" );
		wc.setText( ach.getAccountNumber() );

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "AcctType" );
		wc.setText( getAccountType( ach.getAccountType() ) );
		ExtDataToXML( ach, wcTender );
	}

	private void CardTenderToXML( CardTender card, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		String data = null;
		// Expiration dates are written as a four-digit year followed by a two-digit month, six
		// digits with no separator.
		SimpleDateFormat datefmt = new SimpleDateFormat( "yyyyMM" );

		wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Card" );
		DOMWriteCursor wcTender = wc.cloneWriteCursor();

		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "ExpDate" );
		data = datefmt.format( card.getExpirationDate() );
		wc.setText( data );

		// CardNum and CardType are added with addBefore from the ExpDate cursor, so they sit ahead
		// of ExpDate inside Card.
		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "CardNum" );
		wc.setText( card.getCardNumber() );

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "CardType" );
		wc.setText( card.getCardType().toString() );

		// The optional fields are appended under Card through fresh clones of wcTender, so they
		// follow the required fields. Each one is written only when it is not null.
		data = card.getVerificationNumber();
		if ( data != null ) {
			wcSave = wcTender.cloneWriteCursor();
			wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "CVNum" );
			wc.setText( data );
		}

		data = card.getMagneticData();
		if ( data != null ) {
			wcSave = wcTender.cloneWriteCursor();
			wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "MagData" );
			wc.setText( data );
		}

		data = card.getNameOnCard();
		if ( data != null ) {
			wcSave = wcTender.cloneWriteCursor();
			wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "NameOnCard" );
			wc.setText( data );
		}

		ExtDataToXML( card, wcTender );
	}

	private void CheckTenderToXML( CheckTender check, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		String data = null;
		// Dates of birth use year, month and day with no separators, eight digits in all.
		SimpleDateFormat datefmt = new SimpleDateFormat( "yyyyMMdd" );

		wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Check" );
		DOMWriteCursor wcTender = wc.cloneWriteCursor();

		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "DOB" );
		data = datefmt.format( check.getDateOfBirth() );
		wc.setText( data );

		// SS and DL are optional. When one is skipped, wc stays on the last element written, so
		// the following addBefore calls still chain correctly.
		data = check.getSSNumber();
		if ( data != null ) {
			wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "SS" );
			wc.setText( data );
		}

		data = check.getDLNumber();
		if ( data != null ) {
			wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "DL" );
			wc.setText( data );
		}

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "MICR" );
		wc.setText( check.getMICRNumber() );

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "CheckNum" );
		wc.setText( check.getCheckNumber() );

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "CheckType" );
		wc.setText( getCheckType( check.getCheckType() ) );

		ExtDataToXML( check, wcTender );
	}

	/**
	 * Writes the Invoice children in a fixed order. Optional parts are skipped when null, while
	 * NationalTaxIncl and TotalAmt are always written.
	 */
	private void InvoiceToXML( Invoice invoice, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( invoice == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Invoice" );

		InvNumToXML( invoice.getInvoiceNumber(), wc );

		DateToXML( invoice.getDate(), wc );

		BillFromToXML( invoice.getBillFrom(), wc );

		BillToToXML( invoice.getBillTo(), wc );

		ShipFromToXML( invoice.getShipFrom(), wc );

		ShipToToXML( invoice.getShipTo(), wc );

		DescriptionsToXML( invoice.getDescriptions(), wc );

		ItemsToXML( invoice.getItems(), wc );

		DiscountAmtToXML( invoice.getDiscountAmount(), wc );

		ShippingAmtToXML( invoice.getShippingAmount(), wc );

		DutyAmtToXML( invoice.getDutyAmount(), wc );

		TaxAmtToXML( invoice.getTaxAmount(), wc );

		// Written on every invoice as Y or N, because the value is a primitive boolean and cannot
		// be missing.
		NationalTaxInclToXML( invoice.isNationalTaxIncluded(), wc );

		// Unlike the other amounts there is no null check here: a null total still produces a
		// TotalAmt element, with an empty string as its text.
		TotalAmtToXML( invoice.getTotalAmount(), wc );

		CommentToXML( invoice.getComment(), wc );

		ExtDataToXML( invoice, wc );
	}

	private void InvNumToXML( String invoiceNumber, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( invoiceNumber == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "InvNum" );
		wc.setText( invoiceNumber );
	}

	private void DateToXML( Date date, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		String data = null;
		SimpleDateFormat datefmt = new SimpleDateFormat( "yyyyMMdd" );
		if ( date == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Date" );
		data = datefmt.format( date );
		wc.setText( data );
	}

	/**
	 * The reassignment of wc is local to this method, so callers can pass the same parent cursor
	 * again for the next child.
	 */
	private void setUnderIfNotNull( DOMWriteCursor wc, String name, String value ) {
		if ( value == null )
			return;

		wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, name );
		wc.setText( value );
	}

	/**
	 * Returns the cursor on the new element, or the unchanged cursor when the value is null, so a
	 * chain of addBefore calls carries on from the last element actually written.
	 */
	private DOMWriteCursor setBeforeIfNotNull( DOMWriteCursor wc, String name, String value ) {
		if ( value == null )
			return wc;

		wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, name );
		wc.setText( value );
		return wc;
	}

	private void BillFromToXML( BillFrom billFrom, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		if ( billFrom == null )
			return;

		wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "BillFrom" );

		wcSave = wc.cloneWriteCursor();

		AddressToXML( billFrom, wc );

		// URL goes under BillFrom after the address fields, because wcSave points at BillFrom
		// itself and not at the address cursor.
		setUnderIfNotNull( wcSave, "URL", billFrom.getURL() );
	}

	private void BillToToXML( BillTo billTo, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		if ( billTo == null )
			return;

		wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "BillTo" );

		wcSave = wc.cloneWriteCursor();

		AddressToXML( billTo, wc );
		setUnderIfNotNull( wcSave, "CustCode", billTo.getCustomerId() );
		setUnderIfNotNull( wcSave, "PONum", billTo.getPONumber() );

		// TaxExempt is written on every BillTo as Y or N, while CustCode and PONum appear only
		// when they are set.
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "TaxExempt" );
		wc.setText( billTo.isTaxExempt() ? "Y" : "N" );
	}

	private void ShipFromToXML( Address address, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( address == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "ShipFrom" );

		AddressToXML( address, wc );
	}

	private void ShipToToXML( Address address, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( address == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "ShipTo" );

		AddressToXML( address, wc );
	}

	private void AddressToXML( Address address, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcSave;
		if ( address == null )
			return;

		DOMWriteCursor wcTop = wcIn.cloneWriteCursor();
		setUnderIfNotNull( wcTop, "Name", address.getName() );

		// The Address wrapper is created only when at least one of street, city, state, zip or
		// country is present, so a name-only address writes no empty Address element.
		if ( address.getStreet() != null || address.getCity() != null || address.getState() != null
				|| address.getZip() != null || address.getCountry() != null ) {

			wc = wcTop.addUnder( XP_NAMESPACE, XP_PREFIX, "Address" );
			wcSave = wc.cloneWriteCursor();
			setUnderIfNotNull( wcSave, "Street", address.getStreet() );
			setUnderIfNotNull( wcSave, "City", address.getCity() );
			setUnderIfNotNull( wcSave, "State", address.getState() );
			setUnderIfNotNull( wcSave, "Zip", address.getZip() );
			setUnderIfNotNull( wcSave, "Country", address.getCountry() );
		}

		setUnderIfNotNull( wcTop, "EMail", address.getEMail() );
		setUnderIfNotNull( wcTop, "Phone", address.getPhone() );
		setUnderIfNotNull( wcTop, "Fax", address.getFax() );
	}

	/**
	 * Each non-null description becomes its own Description element under the current parent. Null
	 * entries are skipped.
	 */
	private void DescriptionsToXML( String[] descriptions, DOMWriteCursor wcIn ) {
		DOMWriteCursor wcSave;
		if ( descriptions == null )
			return;

		for (int i = 0; i < descriptions.length; i++ ) {
			wcSave = wcIn.cloneWriteCursor();
			setUnderIfNotNull( wcSave, "Description", descriptions[ i ] );
		}
	}

	/**
	 * Writes one Items element and, under it, one Item per non-null entry. The cursor is reset to
	 * Items at the end of each pass, so every Item ends up as a child of Items and not of the
	 * previous Item.
	 */
	private void ItemsToXML( InvoiceItem[] items, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		DOMWriteCursor wcItem;
		DOMWriteCursor wcSave;
		InvoiceItem item = null;
		if ( items == null )
			return;

		wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Items" );

		for (int i = 0; i < items.length; i++ ) {
			item = items[ i ];
			if ( item == null )
				continue;

			wcSave = wc.cloneWriteCursor();
			wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "Item" );
			// The line number is taken from the item, not from its position in the array.
			wc.setAttribute( "Number", Integer.toString( item.getLineNumber() ) );

			wcItem = wc.cloneWriteCursor();
			// The four amounts are written on every item; a null amount becomes an empty string
			// through getText.
			wc = wc.addUnder( XP_NAMESPACE, XP_PREFIX, "TotalAmt" );
			wc.setText( getText( item.getTotalAmount() ) );

			wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "TaxAmt" );
			wc.setText( getText( item.getTaxAmount() ) );

			wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "DiscountAmt" );
			wc.setText( getText( item.getDiscountAmount() ) );

			wc = wc.addBefore( XP_NAMESPACE, XP_PREFIX, "UnitPrice" );
			wc.setText( getText( item.getUnitPrice() ) );

			wc = setBeforeIfNotNull( wc, "UnitOfMeasurement", item.getUnits() );

			// Integer.toString never returns null, so Quantity is written on every item, including
			// a quantity of 0.
			wc = setBeforeIfNotNull( wc, "Quantity", Integer.toString( item.getQuantity() ) );

			wc = setBeforeIfNotNull( wc, "Description", item.getDescription() );

			wc = setBeforeIfNotNull( wc, "UPC", item.getUPCCode() );

			wc = setBeforeIfNotNull( wc, "SKU", item.getSKUCode() );

			// Extension data goes under Item through wcItem, after the field chain, so it does not
			// depend on which optional fields were written.
			ExtDataToXML( item, wcItem );

			wc = wcSave.cloneWriteCursor();
		}
	}

	private void DiscountAmtToXML( Currency currency, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( currency == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "DiscountAmt" );
		wc.setText( getText( currency ) );
	}

	private void ShippingAmtToXML( Currency currency, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( currency == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "ShippingAmt" );
		wc.setText( getText( currency ) );
	}

	private void DutyAmtToXML( Currency currency, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( currency == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "DutyAmt" );
		wc.setText( getText( currency ) );
	}

	private void TaxAmtToXML( Currency currency, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( currency == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "TaxAmt" );
		wc.setText( getText( currency ) );
	}

	private void NationalTaxInclToXML( boolean isNationalTaxIncluded, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "NationalTaxIncl" );
		wc.setText( isNationalTaxIncluded ? "Y" : "N" );
	}

	private void TotalAmtToXML( Currency currency, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "TotalAmt" );
		wc.setText( getText( currency ) );
	}

	/**
	 * Formats a Currency for the XML text of an element.
	 */
	private String getText( Currency currency ) {
		String data = "";

		if ( currency != null ) {
			// The amount counts hundredths of the unit: 12345 becomes "123.45", 5 becomes "0.05"
			// and -50 becomes "-0.50". A null currency gives an empty string.
			long longamount = currency.getAmount();

			// Example: -1205 gives a quotient of -12, whose absolute value 12 follows the minus
			// sign, giving "-12".
			data = (longamount < 0 ? "-" : "") + Integer.toString( Math.abs( (int) (longamount / 100) ) );
			data += ".";
			// Cents are always written with two digits
			int cents = (int) Math.abs( longamount % 100 );
			// Continuing the same example, -1205 % 100 is -5, its absolute value is 5, and it is
			// padded to "05", giving "-12.05".
			data += (cents < 10 ? "0" : "") + Integer.toString( cents );
		}

		return data;
	}

	private void CommentToXML( String comment, DOMWriteCursor wcIn ) {
		DOMWriteCursor wc;
		if ( comment == null )
			return;

		DOMWriteCursor wcSave = wcIn.cloneWriteCursor();
		wc = wcSave.addUnder( XP_NAMESPACE, XP_PREFIX, "Comment" );
		wc.setText( comment );
	}

	private String getTransactionType( PaymentTransaction t ) {
		return "Sale";
	}

	/**
	 * Returns the child's text when the child exists. Otherwise it returns the caller's default
	 * and leaves the cursor where it was.
	 */
	private String StringFromXML( DOMCursor c, String name, String current ) {
		String child = current;
		// Note: Child nodes must be seen within the same namespace
		// as the parent node.
		if ( c.moveToChild( XP_NAMESPACE, name ) ) {
			child = c.getText();
			c.moveToParent();
		}
		return child;
	}

	private int IntFromXML( DOMCursor c, String name, int current ) {
		int child = current;
		// Note: Child nodes must be seen within the same namespace
		// as the parent node.
		if ( c.moveToChild( XP_NAMESPACE, name ) ) {
			// Integer.decode also accepts hexadecimal and octal forms, so "0x10" reads as 16 and
			// "010" as 8. Text that is not a number raises NumberFormatException.
			child = java.lang.Integer.decode( c.getText() ).intValue();
			c.moveToParent();
		}
		return child;
	}

	/**
	 * Returns the parsed URL, or the caller's default when the element is absent or its text is
	 * not a valid URL.
	 */
	private java.net.URL URLFromXML( DOMCursor c, String name, java.net.URL current ) {
		java.net.URL child = current;
		String urlStr = null;
		boolean moved = false;
		try {
			// Note: Child nodes must be seen within the same namespace
			// as the parent node.
			if ( c.moveToChild( XP_NAMESPACE, name ) ) {
				moved = true;
				urlStr = c.getText();
				child = new java.net.URL( urlStr );
			}
		} catch ( Exception e ) {
			// skip.
		}
		// Always return to the parent, even when the URL could not be parsed
		if ( moved )
			c.moveToParent();
		return child;
	}

	private MatchResult MatchResultFromXML( DOMCursor c, String name, MatchResult current ) {
		MatchResult child = current;
		// Note: Child nodes must be seen within the same namespace
		// as the parent node.
		if ( c.moveToChild( XP_NAMESPACE, name ) ) {
			child = getMatchResult( c.getText() );
			c.moveToParent();
		}
		return child;
	}

	/**
	 * Copies every ExtData element that has both a Name and a Value attribute into trxResult. An
	 * element missing either attribute is ignored.
	 */
	private void ExtDataFromXML( DOMCursor c, ExtensionDataImpl trxResult ) {
		String name = null;
		String value = null;

		DOMCursor cSave = c.cloneCursor();
		// Note: Child nodes must be seen within the same namespace
		// as the parent node.
		for ( boolean more = c.moveToChild( XP_NAMESPACE, "ExtData" ); more; more = c.moveToSibling( XP_NAMESPACE,
				"ExtData" ) ) {
			name = c.getAttribute( "Name" );
			value = c.getAttribute( "Value" );
			if ( name != null && value != null ) {
				trxResult.setExtensionValue( name, value );
			}
		}
		c = cSave.cloneCursor();
	}

	/**
	 * Builds a FraudResult from the fraud keys in the extension data. It returns null when no
	 * fraud key was found. Missing keys keep their defaults: a score of 0, zeroed reasons and
	 * exceptions, ERROR_NONE, and a no-error message.
	 */
	private FraudResult getFraudResult( ExtensionDataImpl extData ) {
		FraudResult fraudResult = null;
		int score = 0;
		int[] reasons = { 0, 0, 0 };
		int[] exceptions = { 0, 0, 0, 0, 0, 0, 0 };
		int fraudCode = FraudResult.ERROR_NONE;
		String fraudMsg = "No error detected.";

		FraudValues fraudValues = new FraudValues();
		if ( extData != null ) {
			// Get the score and the reasons
			score = fraudValues.getInt( extData, "SCORE", score );

			reasons[ 0 ] = fraudValues.getInt( extData, "REASON1", reasons[ 0 ] );
			reasons[ 1 ] = fraudValues.getInt( extData, "REASON2", reasons[ 1 ] );
			reasons[ 2 ] = fraudValues.getInt( extData, "REASON3", reasons[ 2 ] );

			exceptions[ 0 ] = fraudValues.getInt( extData, "EXCEPTION1", exceptions[ 0 ] );
			exceptions[ 1 ] = fraudValues.getInt( extData, "EXCEPTION2", exceptions[ 1 ] );
			exceptions[ 2 ] = fraudValues.getInt( extData, "EXCEPTION3", exceptions[ 2 ] );
			exceptions[ 3 ] = fraudValues.getInt( extData, "EXCEPTION4", exceptions[ 3 ] );
			exceptions[ 4 ] = fraudValues.getInt( extData, "EXCEPTION5", exceptions[ 4 ] );
			exceptions[ 5 ] = fraudValues.getInt( extData, "EXCEPTION6", exceptions[ 5 ] );
			exceptions[ 6 ] = fraudValues.getInt( extData, "EXCEPTION7", exceptions[ 6 ] );

			fraudCode = fraudValues.getInt( extData, "FRAUDCODE", fraudCode );
			fraudMsg = fraudValues.getString( extData, "FRAUDMSG", fraudMsg );
		}
		// The FraudValues object is created anew for each call, so this flag reflects only the
		// keys read from the present extension data.
		if ( fraudValues.hasFraud() ) {
			fraudResult = new FraudResult( score, reasons, exceptions, fraudCode, fraudMsg );
		}

		return fraudResult;
	}

	/**
	 * Reads values from extension data while recording whether any fraud key was present.
	 */
	private class FraudValues {
		public boolean found = false;

		public boolean hasFraud() {
			return found;
		}

		/**
		 * found is set only after the value parses. For example, a SCORE of "abc" throws inside
		 * the try block, so the default is kept and the key does not count as found.
		 */
		public int getInt( ExtensionDataImpl extData, String name, int value ) {
			int fvalue = value;
			try {
				String data = extData.getExtensionValue( name );
				if ( data != null ) {
					fvalue = new Integer( data ).intValue();
					found = true;
				}
			} catch ( Exception e ) {
			}
			return fvalue;
		}

		/**
		 * Unlike getInt, any non-null value marks a fraud key as found, because no parsing is
		 * needed.
		 */
		public String getString( com.fentelor.payment.ExtensionDataImpl extData, String name, String value ) {
			String fvalue = value;
			String data = extData.getExtensionValue( name );
			if ( data != null ) {
				fvalue = data;
				found = true;
			}
			return fvalue;
		}
	}

	/**
	 * Copies every extension value onto the transaction result, including the fraud keys that were
	 * already read into the FraudResult. Null names are skipped; null values are passed on as they
	 * are.
	 */
	private void setExtData( ExtensionDataImpl extData, ExtensionDataImpl trxResult ) {
		String name = null;
		String value = null;

		if ( extData != null && trxResult != null ) {
			String[] extNames = extData.getExtensionNames();
			if ( extNames == null )
				return;
			for (int i = 0; i < extNames.length; i++ ) {
				name = extNames[ i ];
				if ( name == null )
					continue;
				value = extData.getExtensionValue( name );
				trxResult.setExtensionValue( name, value );
			}
		}
	}

	/**
	 * Reads vendor, partner and per-transaction results from the response, then builds the
	 * PaymentResponse.
	 */
	private PaymentResponse PaymentResponseFromXML( DOMCursor c, PaymentRequest r ) {
		// This copy stays at the document root, so the full document can be passed to
		// PaymentResponse after c has moved.
		DOMCursor cDoc = c.cloneCursor();
		TransactionResult[] results = null;

		String v = null;
		String p = null;
		// EXCEPTION_OCCURRED is kept when the Result element is absent.
		int resultCode = TransactionResult.EXCEPTION_OCCURRED;
		String resultMessage = null;
		String transactionId = null;
		String referenceId = null;
		MatchResult cardMatch = null;
		MatchResult streetMatch = null;
		MatchResult zipMatch = null;
		String authCode = null;
		String hostResultCode = null;
		java.net.URL hostURL = null;
		java.net.URL receiptURL = null;
		String status = null;
		int originalResultCode = TransactionResult.EXCEPTION_OCCURRED;

		FraudResult fraudResult = null;
		PaymentTransaction fraudPolicyTransaction = null;
		TransactionResult fraudPolicyResult = null;

		// For each TransactionResult element, get result...
		TransactionResult transactionResult = null;
		ExtensionDataImpl extData = null;

		// Results are matched to request transactions by position, so the i-th TransactionResult
		// element belongs to transactions[i].
		PaymentTransaction[] transactions = r.getTransactions();
		int nTransactions = (transactions != null ? transactions.length : 0);

		// Move to the root (ResponseData)
		boolean more = c.moveToChild( XP_RESPONSE_NAMESPACE, "ResponseData" );
		// An empty string is used when Vendor or Partner is missing, instead of null.
		v = StringFromXML( c, "Vendor", "" );
		p = StringFromXML( c, "Partner", "" );

		// Move to the 1st TransactionResult element
		more = c.moveToChild( XP_RESPONSE_NAMESPACE, "TransactionResults" );
		more = c.moveToChild( XP_RESPONSE_NAMESPACE, "TransactionResult" );

		int i = 0;
		List params = new Vector();
		// The loop stops at whichever ends first. For example, with 3 request transactions and 2
		// TransactionResult elements, 2 results are produced; any result elements beyond the
		// transaction count are ignored.
		for (; i < nTransactions && more; more = c.moveToSibling( XP_RESPONSE_NAMESPACE, "TransactionResult" ), i++ ) {
			// Save the current position.
			DOMCursor cSave = c.cloneCursor();
			// Get one result
			transactionId = c.getAttribute( "Id" );
			// A missing Result element gives EXCEPTION_OCCURRED for this transaction.
			resultCode = IntFromXML( c, "Result", TransactionResult.EXCEPTION_OCCURRED );
			// The match values are reset on each pass, so a result without AVSResult does not
			// inherit the previous transaction's matches.
			more = c.moveToChild( XP_RESPONSE_NAMESPACE, "AVSResult" );
			zipMatch = null;
			streetMatch = null;
			if ( more ) {
				streetMatch = MatchResultFromXML( c, "StreetMatch", null );
				zipMatch = MatchResultFromXML( c, "ZipMatch", null );
				// move back up to parent node
				more = c.moveToParent();
			}
			// CVResult is read from the TransactionResult element itself, after the cursor is back
			// up from AVSResult.
			cardMatch = MatchResultFromXML( c, "CVResult", null );

			resultMessage = StringFromXML( c, "Message", null );
			referenceId = StringFromXML( c, "PNRef", null );
			authCode = StringFromXML( c, "AuthCode", null );
			hostResultCode = StringFromXML( c, "HostCode", null );
			hostURL = URLFromXML( c, "HostURL", null );
			originalResultCode = IntFromXML( c, "OrigResult", TransactionResult.EXCEPTION_OCCURRED );
			status = StringFromXML( c, "Status", null );
			receiptURL = URLFromXML( c, "ReceiptURL", null );

			// A fresh extension store for each result, so ExtData from one transaction does not
			// carry over into the next.
			extData = new ExtensionDataImpl();
			ExtDataFromXML( c, extData );
			fraudResult = getFraudResult( extData );

			// Create a TransactionResult from the data in the element.
			transactionResult = new TransactionResult( transactions[ i ], resultCode, resultMessage, transactionId,
					referenceId, cardMatch, streetMatch, zipMatch, authCode, hostResultCode, hostURL, receiptURL,
					status, originalResultCode, fraudResult, fraudPolicyTransaction, fraudPolicyResult, null );
			// Set the extended data including fraud data!
			setExtData( extData, transactionResult );
			// The cursor is then reset from cSave to the TransactionResult element, so the next
			// moveToSibling call steps from that element and not from wherever the field reads
			// left it.
			params.add( transactionResult );
			// Move cursor back to original position (saved).
			c = cSave.cloneCursor();
		}

		// Convert the list back to an array.
		// At most nTransactions entries.
		int iNumResp = params.size();
		// The array length equals the number of results read, which is at most the number of
		// request transactions.
		results = new TransactionResult[ iNumResp ];
		for (int k = 0; k < iNumResp; k++ ) {
			results[ k ] = (TransactionResult) params.get( k );
		}

		return (new PaymentResponse( r, cDoc.getDocument(), v, p, results ));
	}

	/**
	 * Compares by toString ignoring case: SAVING gives "S", and every other account type gives
	 * "C".
	 */
	private String getAccountType( AccountType type ) {
		// Default
		AccountType accountType = AccountType.SAVING;

		if ( accountType.toString().equalsIgnoreCase( type.toString() ) )
			return "S";
		else
			return "C";
	}

	/**
	 * Corporate gives "C" and government gives "G"; every other check type falls through to "P".
	 */
	private String getCheckType( CheckType type ) {
		// Default
		CheckType checkType = CheckType.CORPORATE;

		if ( checkType.toString().equalsIgnoreCase( type.toString() ) )
			return "C";

		checkType = CheckType.GOVERNMENT;
		if ( checkType.toString().equalsIgnoreCase( type.toString() ) )
			return "G";
		else
			return "P";
	}

	/**
	 * Compares the text against the string forms of MATCH, SERVICE_NOT_AVAILABLE and
	 * SERVICE_NOT_REQUESTED, ignoring case. Any other text, including null, yields NO_MATCH.
	 */
	private MatchResult getMatchResult( String match ) {
		MatchResult matchResult;

		matchResult = MatchResult.MATCH;
		if ( matchResult.toString().equalsIgnoreCase( match ) )
			return matchResult;

		matchResult = MatchResult.SERVICE_NOT_AVAILABLE;
		if ( matchResult.toString().equalsIgnoreCase( match ) )
			return matchResult;

		matchResult = MatchResult.SERVICE_NOT_REQUESTED;
		if ( matchResult.toString().equalsIgnoreCase( match ) )
			return matchResult;
		else
			return MatchResult.NO_MATCH;
	}

}
