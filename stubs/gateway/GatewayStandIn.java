/*
 * Stand-in for the payment gateway (a billing service that cannot be had here;
 * no money moves).
 */
package gateway;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A stand-in for a payment gateway (a billing service that cannot be had here), written for the
 * tests and the example. It moves no money and keeps everything in memory.
 * <p>
 * It listens with TLS on one port and looks at the first request line of each connection:
 * <ul>
 * <li>"POST HTTP/1.0" is the raw protocol of com.fentelor.payment.PaymentTransport: header lines
 * ended by "\n", an empty line, then Content-length bytes of an XMLPayRequest. The answer is a
 * 4-byte big-endian length, written a byte at a time, and the XMLPayResponse in UTF-8; the
 * client's acknowledgement is then read, unchecked, until the client closes.</li>
 * <li>"POST /... HTTP/1.x" is HTTPS, handled by hand: headers, a Content-Length body, one answer,
 * then close. A plain XMLPayRequest gets a plain XMLPayResponse; a SOAP 1.1 envelope whose Body
 * holds an XMLPayRequest gets the XMLPayResponse in an envelope whose Header holds copies of the
 * request's header blocks. Anything else gets a SOAP Fault with HTTP 500.</li>
 * </ul>
 * Any other first line closes the connection.
 * <p>
 * The stand-in holds no keys. An HTTPS body whose content (the document element of a plain
 * document, the Body content of an envelope) carries an xenc:EncryptedData or a ds:Signature is
 * sent back unchanged, byte for byte, so that a client's signing and encryption come back to it
 * to be verified and decrypted.
 * <p>
 * Answers are computed from the request. Result codes and messages used:
 * <ul>
 * <li>0 "Approved": new PNRef "V" + 11 digits from a counter; AuthCode of 6 digits for Sale and
 * Authorization, the request's AuthCode for ForceCapture; AVSResult and CVResult are "Match"
 * when the request carries BillTo Street, BillTo Zip, CVNum, else "Service Not Requested".</li>
 * <li>1 "User authentication failed": User or Password is not the stand-in's (every
 * transaction).</li>
 * <li>3 "Invalid transaction type": the Transaction holds no known transaction element.</li>
 * <li>12 "Declined": a Card whose CardNum is not all digits or fails the mod-10 (Luhn)
 * check. ACH and Check tenders have no card number and are approved.</li>
 * <li>19 "Original transaction ID not found": Capture, Void, GetStatus or Credit with PNRef naming
 * a PNRef this stand-in did not issue.</li>
 * </ul>
 * Each issued PNRef has a state: Sale "Sold", Authorization "Authorized", ForceCapture and Capture
 * "Captured", Credit "Credited", Void "Voided". Capture, Void and Credit by PNRef also set the
 * referenced transaction's state to theirs, and report OrigResult. GetStatus issues no new PNRef:
 * it answers with the referenced PNRef, its state in Status and its OrigResult. Only approved
 * transactions get a PNRef, so OrigResult is always 0. States are not checked before a change
 * (a voided authorization can still be captured).
 */
public class GatewayStandIn implements AutoCloseable {
	private static final String XP = "http://www.fentelor.com/XMLPay";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XENC = "http://www.w3.org/2001/04/xmlenc#";
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	/** The state an approved transaction of each kind gives its PNRef (and the one it references). */
	private static final Map<String, String> STATES = Map.of("Sale", "Sold", "Authorization", "Authorized",
			"ForceCapture", "Captured", "Capture", "Captured", "Credit", "Credited", "Void", "Voided");

	private final String user;
	private final String password;
	private final SSLServerSocket server;
	private final Thread acceptor;
	/** State of each issued PNRef; guarded by this. */
	private final Map<String, String> states = new HashMap<>();
	private long issued = 0;

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: java gateway.GatewayStandIn <port> <user> <password> <keystore.p12> <storepass>");
			System.exit(2);
		}
		GatewayStandIn gateway = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
		System.out.println("GatewayStandIn listening with TLS on port " + gateway.getPort());
		gateway.acceptor.join();
	}

	/**
	 * Starts the stand-in in this process. Port 0 takes any free port; see getPort. The PKCS12 key
	 * store's password is also used as the key's password.
	 */
	public static GatewayStandIn start(int port, String user, String password, String keyStore, String storePass)
			throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, storePass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, storePass.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port);
		return new GatewayStandIn(user, password, server);
	}

	private GatewayStandIn(String user, String password, SSLServerSocket server) {
		this.user = user;
		this.password = password;
		this.server = server;
		acceptor = new Thread(this::acceptLoop, "GatewayStandIn-" + server.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening; connections being served are finished. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			System.err.println("GatewayStandIn: " + e);
		}
	}

	/** Same as stop, for try-with-resources. */
	public void close() {
		stop();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "GatewayStandIn-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("GatewayStandIn: " + e);
			}
		}
	}

	private void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line = readLine(in);
			if (line.equals("POST HTTP/1.0"))
				serveRaw(in, out);
			else if (line.startsWith("POST /") && line.contains(" HTTP/1."))
				serveHttps(in, out);
		} catch (Exception e) {
			System.err.println("GatewayStandIn: " + e);
		}
	}

	/** Reads one header line ended by "\n", without the end of line; "" at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
			line.write(b);
		String s = line.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** Reads header lines up to the empty line and returns them, lower-cased. */
	private static List<String> readHeaders(InputStream in) throws IOException {
		List<String> headers = new ArrayList<>();
		for (String h = readLine(in); h.length() > 0; h = readLine(in))
			headers.add(h.toLowerCase());
		return headers;
	}

	/** The Content-Length (or Content-length) header's value, 0 if there is none. */
	private static int contentLength(List<String> headers) {
		for (String h : headers) {
			if (h.startsWith("content-length:"))
				return Integer.parseInt(h.substring(15).trim());
		}
		return 0;
	}

	private void serveRaw(InputStream in, OutputStream out) throws Exception {
		int length = contentLength(readHeaders(in));
		byte[] body = in.readNBytes(length);
		if (body.length < length)
			throw new EOFException("request ended after " + body.length + " of " + length + " bytes");
		byte[] xml = answer(parse(body).getDocumentElement());
		// The length goes out a byte at a time, each in a TLS record of its own, then the body.
		for (int shift = 24; shift >= 0; shift -= 8)
			out.write(xml.length >>> shift);
		out.write(xml);
		out.flush();
		// The acknowledgement is read but not checked; the client closes after sending it.
		try {
			in.readAllBytes();
		} catch (IOException e) {
			// the client closed without a TLS close_notify
		}
	}

	private void serveHttps(InputStream in, OutputStream out) throws Exception {
		List<String> headers = readHeaders(in);
		if (headers.contains("expect: 100-continue")) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		byte[] body = in.readNBytes(contentLength(headers));
		String status = "200 OK";
		byte[] reply;
		try {
			reply = answerHttps(body);
		} catch (SAXException | IllegalArgumentException e) {
			status = "500 Internal Server Error";
			reply = fault((e instanceof SAXException ? "the request is not well-formed XML: " : "") + e.getMessage());
		}
		String head = "HTTP/1.1 " + status + "\r\n"
				+ "Content-Type: text/xml; charset=utf-8\r\n"
				+ "Content-Length: " + reply.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(reply);
		out.flush();
	}

	/** Returns the answer to an HTTPS body; a SAXException or IllegalArgumentException is a fault. */
	private byte[] answerHttps(byte[] body) throws Exception {
		Element root = parse(body).getDocumentElement();
		if (!is(root, SOAP, "Envelope")) {
			return secured(root) ? body : answer(root);
		}
		Element header = child(root, SOAP, "Header");
		Element soapBody = child(root, SOAP, "Body");
		if (soapBody == null)
			throw new IllegalArgumentException("the SOAP envelope has no Body");
		List<Element> content = elements(soapBody);
		for (Element e : content) {
			if (secured(e))
				return body;
		}
		if (content.size() != 1)
			throw new IllegalArgumentException("the SOAP Body holds " + content.size() + " elements, expected one XMLPayRequest");
		Document response = newDocument();
		Element envelope = (Element) response.appendChild(response.createElementNS(SOAP, "SOAP-ENV:Envelope"));
		if (header != null) {
			Element h = (Element) envelope.appendChild(response.createElementNS(SOAP, "SOAP-ENV:Header"));
			for (Element block : elements(header))
				h.appendChild(response.importNode(block, true));
		}
		Element b = (Element) envelope.appendChild(response.createElementNS(SOAP, "SOAP-ENV:Body"));
		b.appendChild(answer(content.get(0), response));
		return serialize(response);
	}

	private static byte[] fault(String message) throws Exception {
		Document doc = newDocument();
		Element envelope = (Element) doc.appendChild(doc.createElementNS(SOAP, "SOAP-ENV:Envelope"));
		Element body = (Element) envelope.appendChild(doc.createElementNS(SOAP, "SOAP-ENV:Body"));
		Element fault = (Element) body.appendChild(doc.createElementNS(SOAP, "SOAP-ENV:Fault"));
		fault.appendChild(doc.createElementNS(null, "faultcode")).setTextContent("SOAP-ENV:Client");
		fault.appendChild(doc.createElementNS(null, "faultstring")).setTextContent(message);
		return serialize(doc);
	}

	/** True if e is, or holds, an xenc:EncryptedData or a ds:Signature. */
	private static boolean secured(Element e) {
		return is(e, XENC, "EncryptedData") || is(e, DS, "Signature")
				|| e.getElementsByTagNameNS(XENC, "EncryptedData").getLength() > 0
				|| e.getElementsByTagNameNS(DS, "Signature").getLength() > 0;
	}

	/** Returns the XMLPayResponse document to an XMLPayRequest element. */
	private byte[] answer(Element request) throws TransformerException {
		Document response = newDocument();
		response.appendChild(answer(request, response));
		return serialize(response);
	}

	/** Builds the XMLPayResponse to an XMLPayRequest element, in the document out. */
	private Element answer(Element request, Document out) {
		if (!is(request, XP, "XMLPayRequest"))
			throw new IllegalArgumentException("expected XMLPayRequest in namespace " + XP + ", got "
					+ request.getLocalName() + " in namespace " + request.getNamespaceURI());
		Element data = child(request, XP, "RequestData");
		Element userPass = child(child(request, XP, "RequestAuth"), XP, "UserPass");
		boolean authenticated = user.equals(text(userPass, "User")) && password.equals(text(userPass, "Password"));

		Element response = out.createElementNS(XP, "XMLPayResponse");
		Element responseData = add(response, "ResponseData", null);
		add(responseData, "Vendor", text(data, "Vendor"));
		add(responseData, "Partner", text(data, "Partner"));
		Element results = add(responseData, "TransactionResults", null);
		for (Element transaction : elements(child(data, XP, "Transactions"))) {
			if (!is(transaction, XP, "Transaction"))
				continue;
			Element result = add(results, "TransactionResult", null);
			if (transaction.hasAttribute("Id"))
				result.setAttribute("Id", transaction.getAttribute("Id"));
			List<Element> kind = elements(transaction);
			if (!authenticated)
				fail(result, 1, "User authentication failed");
			else if (kind.isEmpty())
				fail(result, 3, "Invalid transaction type");
			else
				transact(kind.get(0), result);
		}
		return response;
	}

	/** Computes one transaction's result from its Sale, Authorization, ... element op. */
	private synchronized void transact(Element op, Element result) {
		String type = XP.equals(op.getNamespaceURI()) ? op.getLocalName() : "";
		String state = STATES.get(type);
		if (state == null && !type.equals("GetStatus")) {
			fail(result, 3, "Invalid transaction type");
			return;
		}
		String ref = text(op, "PNRef");
		boolean byRef = ref != null || type.equals("Capture") || type.equals("Void") || type.equals("GetStatus");
		if (byRef && !states.containsKey(ref)) {
			fail(result, 19, "Original transaction ID not found");
			return;
		}
		Element card = first(op, "Card");
		if (card != null && !luhn(text(card, "CardNum"))) {
			// 12: the card number fails the mod-10 check
			fail(result, 12, "Declined");
			return;
		}

		add(result, "Result", "0");
		Element address = child(first(op, "BillTo"), XP, "Address");
		Element avs = add(result, "AVSResult", null);
		add(avs, "StreetMatch", match(text(address, "Street")));
		add(avs, "ZipMatch", match(text(address, "Zip")));
		add(result, "CVResult", match(text(card, "CVNum")));
		add(result, "Message", "Approved");
		if (state == null) {
			add(result, "PNRef", ref);
			add(result, "OrigResult", "0");
			add(result, "Status", states.get(ref));
			return;
		}
		issued++;
		String pnref = String.format("V%011d", issued);
		add(result, "PNRef", pnref);
		if (type.equals("Sale") || type.equals("Authorization"))
			add(result, "AuthCode", String.format("%06d", issued % 1000000));
		else if (type.equals("ForceCapture"))
			add(result, "AuthCode", text(op, "AuthCode"));
		if (ref != null) {
			add(result, "OrigResult", "0");
			states.put(ref, state);
		}
		states.put(pnref, state);
	}

	private static void fail(Element result, int code, String message) {
		add(result, "Result", Integer.toString(code));
		add(result, "Message", message);
	}

	private static String match(String value) {
		return value != null && value.trim().length() > 0 ? "Match" : "Service Not Requested";
	}

	/** The mod-10 (Luhn) check; a number that is not all digits fails. */
	private static boolean luhn(String number) {
		if (number == null || !number.matches("[0-9]+"))
			return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9)
					digit -= 9;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/** Appends an XMLPay element with optional text to parent and returns it. */
	private static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(XP, name);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	private static boolean is(Element e, String namespace, String name) {
		return namespace.equals(e.getNamespaceURI()) && name.equals(e.getLocalName());
	}

	/** The child elements of parent, none if parent is null. */
	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				list.add((Element) n);
		}
		return list;
	}

	private static Element child(Element parent, String namespace, String name) {
		for (Element e : elements(parent)) {
			if (is(e, namespace, name))
				return e;
		}
		return null;
	}

	/** The first XMLPay element named name below parent, at any depth. */
	private static Element first(Element parent, String name) {
		NodeList list = parent.getElementsByTagNameNS(XP, name);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** The text of parent's XMLPay child named name, or null. */
	private static String text(Element parent, String name) {
		Element e = child(parent, XP, name);
		return e == null ? null : e.getTextContent();
	}

	private static DocumentBuilder builder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// throws on fatal errors instead of printing them
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Document parse(byte[] xml) throws IOException, SAXException {
		return builder().parse(new ByteArrayInputStream(xml));
	}

	private static Document newDocument() {
		return builder().newDocument();
	}

	private static byte[] serialize(Document doc) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}
}
