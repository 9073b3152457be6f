package com.fentelor.payment;

import com.fentelor.datatypes.Base64;
import com.fentelor.messaging.AbstractTransport;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.resource.XMLResource;
import com.fentelor.uuid.UUID;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Document;

/**
 * Sends an XML document over SSL, either directly or through an HTTP CONNECT proxy chosen by
 * system properties. Every call opens a new connection.
 */
public class PaymentTransport
     extends AbstractTransport {

  static XMLResource xmlres = ResourceFactory.getXMLResource();
  
  public PaymentTransport(URL url) {
    super(url);
  }

  final static boolean DEBUG = false;
  /**
   * This hook and println have empty bodies, so the trace output in this class goes nowhere.
   */
  static void publishXMLDocument( Document aDoc) throws IOException {
  }

  private void println(String str) {
  }

  /**
   * Default for the Timeout header of each request and the Duration header of each
   * acknowledgement.
   */
  private static final int DEFAULT_TIMEOUT = 30;  
  /**
   * Chunk size for body reads, cap on the body buffer's initial capacity, and size of the proxy
   * reply buffer.
   */
  private static final int MAX_BUF_LEN = 1024;  
    private String connectAddress="";
    private int connectPort=0;
    private String hostAddress;
    private int hostPort=0;
    private String proxyLogon="";
    private String proxyPass="";
    private int timeOut=DEFAULT_TIMEOUT;
    private boolean proxy=false;
    private Socket socket;


  /** Call method that takes a well-formed XML document
   * and returns a well-formed XML document as a response.
   * @param request Document that is to be sent to the server
   * @return Document that is the server's response.
   * @throws IOException on I/O errors
   */
  public Document call(Document request) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    xmlres.publish(request, baos);
    byte[] bytes = baos.toByteArray();
    Document response = null;
    String xml = baos.toString();

    int port = getUrl().getPort();
      println("call(): Port = "+Integer.toString(port));
    // A URL without an explicit port gives -1, and 443 is used instead.
    if ( port == -1 )
        port = 443;
    
    String host = getUrl().getHost();
      println("call(): Host = "+host);

      println("call(): Using: JSSE");
      // The request and its acknowledgement carry the same GUID.
      String aGUID = UUID.generate().toString();
      String requestStr = buildRequest ("text/xml", aGUID, "TRANS", timeOut, xml);
      bytes = requestStr.getBytes();
      // The connection is opened only after the request text is built. Any proxy handshake and the
      // TLS handshake both finish inside this call.
      SSLSocket conn = ConnectToHost(host, port);
      println("call(): getting OutputStream...");
      OutputStream out = conn.getOutputStream();
      println("call(): got OutputStream!");
      out.write(bytes);
      println("call(): wrote request...");
      int nLength=0;
      int ret=0;
      byte[] lengthBuffer = new byte[4];

         println("call(): getting InputStream...");
         InputStream in = conn.getInputStream();
         println("call(): got InputStream!");

         println("call(): reading 4 bytes of length...");
         // The reply begins with a 4-byte big-endian length of the XML body that follows; it may
         // arrive over several reads.
         ret = in.readNBytes(lengthBuffer, 0, 4);	 
               println("ret = "+ret);
               nLength =  decodeLength(lengthBuffer);
               println("call(): read "+nLength+" bytes of length...");
               // The length is negative when the first byte is 0x80 or above, because the sum
               // overflows int.
               if (nLength < 0) {
                   throw new IOException("Invalid response length: "+nLength);
               }
               // Capacity is capped so a large advertised length does not allocate up front; the
               // buffer grows as data arrives.
               ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(nLength, MAX_BUF_LEN));
               byte[] chunk = new byte[MAX_BUF_LEN];
               // a single read may return only part of the body
               ret = 0;
               // Reads until nLength bytes arrive, at most 1024 per read: 2500 takes 1024, 1024
               // and 452. End of stream stops the loop early, and the shorter body is parsed as
               // is.
               while (ret < nLength) {
                   int n = in.read(chunk, 0, Math.min(chunk.length, nLength - ret));
                   if (n < 0) break;
                   body.write(chunk, 0, n);
                   ret += n;
               }
               byte f[] = body.toByteArray();
               println("ret = "+ret);
         response = xmlres.parseXML(new BufferedInputStream(new ByteArrayInputStream(f)), false);
          println("call(): got response document...");
      println("PaymentTransport: getXML() response follows:\n");
      publishXMLDocument(response);
      println("PaymentTransport: getXML() response completed.\n");


      // Sent only after the response has parsed. Closing the socket's output stream also closes
      // the socket.
      String ack = buildAcknowledgement ("text/xml", aGUID, "ACK", timeOut);
      bytes = ack.getBytes();
      println("call(): writing Acknowledgement...");
      out.write(bytes);
      println("call(): wrote Acknowledgement!");
      println("call(): closing OutputStream...");
      out.close();
      println("call(): closed OutputStream!");
      return response;
    } 
    
/*
** Send the proxy authorization request and check the proxy's response
*/

    private void doProxy() throws IOException {
        
        int len=0;
        int ret=0;
    
        println("using proxy...");
        
    /*
    ** Construct and send your proxy authorization request 
    */
            
        // Base64 proxy login:password
        String temp = proxyLogon + ":" + proxyPass;
        // Basic credentials are the base64 of "login:password".
        String encoded = Base64.encode(temp.getBytes());
        
    // put together buff with Proxy-authorization and CONNECT command
 
        temp = hostAddress + ":" + hostPort;

        // Header lines end in "\n"; the empty line ends the request.
        String buff="CONNECT "+temp+" HTTP/1.0"+"\n"+
           "Proxy-authorization: Basic "+encoded+"\n"+
           "\n"; 
               
        // get output stream for socket
        OutputStream out = socket.getOutputStream();

        // write string to the server
        // Note: only writes - doesn't do any framing
        // which means a read on the other side may get
        // more or less characters per call than you'd normally expect
        out.write(buff.getBytes());

    /*
    ** Read the response of proxy authorization request 
    */

        // readBuffer to hold response from proxy
        byte[] readBuffer = new byte[MAX_BUF_LEN];	

        // get input stream
        InputStream in = socket.getInputStream();

        // read from server
        len=in.read(readBuffer, 0, readBuffer.length);
        // if len  <=  0, then closed input stream

    // return error if nothing read or on error
    if ( len <= 0 ) {
        throw new IOException("Proxy read failed");
    }

    len = (len < readBuffer.length) ? len : readBuffer.length;
    readBuffer[len-1] = 0;
    String rcvBuff = new String(readBuffer);

    // tokenize return code, get second token
    int ptr, start, end;
    // The status code is the second space-separated token. For example, "HTTP/1.0 200 Connection
    // established" gives "200". A token that is not a number makes new Integer throw
    // NumberFormatException.
    for (ptr=0; ptr<len; ptr++) {
        if (rcvBuff.charAt(ptr) == ' ') break;
        }
    for (; ptr<len; ptr++) {
        if (rcvBuff.charAt(ptr) != ' ') break;
           }
    start = ptr;
    for (; ptr<len; ptr++) {
        if (rcvBuff.charAt(ptr) == ' ') break;
           }
    end = ptr;
    String retCode = rcvBuff.substring(start, end);
    len = new Integer(retCode).intValue();
    
        println("doProxy() Result: ");
        println(rcvBuff);

    // if not 200, then handshake has failed
    if ( len != 200 ) {
        throw new IOException("Proxy authorization failed: "+rcvBuff);	    				
        }
    } // end doProxy
    
        private void setConnectHost(String s, int n) {

        connectAddress = s;
        connectPort = n;
            println("connectAddress = "+connectAddress);
            println("connectPort = "+connectPort);
    }

    private void setProxy(String Logon, String Pass) {

        proxyLogon = Logon;
        proxyPass = Pass;
            println("proxyLogon  = "+proxyLogon);
            println("proxyPass = "+proxyPass);
    }
    
    /**
     * Boolean.getBoolean is true only when http.proxySet is "true", ignoring case. Unset proxy
     * properties default to "" and port 0.
     */
    private void setConnectParams(String host, int port) {
        String proxyAddress;
        int proxyPort;
        String proxyLogin;
        String proxyPassword;

/*
** Check the http.proxySet system property to determine whether to use a proxy
*/

        proxy = Boolean.getBoolean("http.proxySet");
        println("proxy = "+proxy);
 
        if (proxy) {
/*
** If proxy flag is set, take proxy host, port, login, and password
** from the system properties
*/

            proxyAddress = System.getProperty("http.proxyHost","");
            proxyPort = Integer.getInteger("http.proxyPort", 0 ).intValue();
            proxyLogin = System.getProperty("http.proxyLogin","");
            proxyPassword = System.getProperty("http.proxyPassword","");

/*
** Connect through the proxy
*/

            setConnectHost(proxyAddress, proxyPort); 
            
            setProxy(proxyLogin, proxyPassword);
             
        }
        else {
    
/*
** Connect directly to the server
*/
 
            setConnectHost(host, port);
        }
    
        // a copy of real Host info needed for proxy connection
        hostAddress = host;
        hostPort = port;
    }
 
 
    /**
     * setConnectParams must run first because it sets connectAddress and connectPort. The plain
     * socket is opened to the proxy or to the host, and TLS is then layered over it naming the
     * real host, whose certificate must name that host. With autoClose true, closing the TLS
     * socket closes the plain one.
     */
    SSLSocket ConnectToHost(String host, int port) throws IOException {
        
        setConnectParams(host, port);
        SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
            String [] supported = factory.getSupportedCipherSuites();
            println("call(): supported cipher suites: ");
            for(int i = 0; i < supported.length; i++)
               println(supported[i]);
      
            socket = new Socket(connectAddress, connectPort);
 
    // do Proxy, if used
    if (proxy) doProxy();			    

/*
** Firewall now open, create SSLSocket to the real host. 
** Need host and port info    
*/

    SSLSocket conn = (SSLSocket) factory.createSocket(socket, host, port, true);	
    SSLParameters params = conn.getSSLParameters();
    params.setEndpointIdentificationAlgorithm("HTTPS");
    conn.setSSLParameters(params);
    try {
          
            println("call(): starting handshake...");
            // The eager handshake makes SSL failures surface here as IOException, not on the first
            // write.
            conn.startHandshake(); 
        return(conn);
    }
    catch (SSLException e) {
        println("call(): caught SSLException in startHandshake()...");
        throw new  IOException(e.toString()+e.getMessage());
    }
    }//end ConnectToHost 
    
    
    private static final String CLIENT_AGENT = "PNCLIENT";
    private static final String CLIENT_VERS  = "X312";
    private static final String CLIENT_PROT  = "HTTP";
    private static final String CLIENT_BUILDNO  = "1.0";
    
    
    /**
     * Output is the headers, an empty line, then the body. Content-length counts the body's bytes
     * in the default charset, in which the request is sent. A body of "<a/>" gives
     * "Content-length: 4".
     */
    private String buildRequest(String aContentType, String aGUID, String aTransState, int aTimeout, String parameters) {
        String parmLength = Integer.toString(parameters.getBytes().length);
        
        String newRequest = 
            "POST HTTP/1.0"+ "\n" + 
            "User-Agent: " + CLIENT_AGENT + " " + CLIENT_VERS + " " + CLIENT_PROT + " " + CLIENT_BUILDNO + "\n" +
            "Content-type: " + aContentType + "\n" + "GUID: " + aGUID + "\n" + 
            "TransState: " + aTransState + "\n" + "Timeout: " + aTimeout + "\n" + "Content-length: " + parmLength + "\n\n" +
            parameters;
        println("buildRequest(): newRequest="+newRequest);
        return (newRequest);
        }

    /**
     * Headers only: no body, no Content-length and no closing empty line. The caller passes its
     * timeout as Duration.
     */
    private String buildAcknowledgement(String aContentType, String aGUID, String aTransState, int aDuration) {
        String newAck = 
            "POST HTTP/1.0"+ "\n" + 
            "User-Agent: " + CLIENT_AGENT + " " + CLIENT_VERS + " " + CLIENT_PROT + " " + CLIENT_BUILDNO + "\n" +
            "Content-type: " + aContentType + "\n" + "GUID: " + aGUID + "\n" + 
            "TransState: " + aTransState + "\n" + "Duration: " + aDuration + "\n";
        println("buildAcknowledgement(): newAck="+newAck);
        return (newAck);
        }
    
    /**
     * Java bytes are signed, so 256 is added to negative ones to get 0..255. For example,
     * {0x00,0x00,0x01,0xF4} gives 244 + 1*256 = 500. A first byte of 0x80 or more overflows to a
     * negative result.
     */
    private int decodeLength(byte[] lengthBuffer) {
        int len;
   
    // Decode the big-endian body length from the first 4 bytes
    if (lengthBuffer[3] < 0) {
        len = (256+lengthBuffer[3]);
    }
    else {
        len = lengthBuffer[3];
    }  
    if (lengthBuffer[2] < 0) {
        len = len + (256 + lengthBuffer[2]) * 256;
    }
    else {
        len = len + lengthBuffer[2] * 256;
    }
    if (lengthBuffer[1] < 0) {
        len = len + (256 + lengthBuffer[1]) * 65536;
    }
    else {
        len = len + lengthBuffer[1] * 65536;
    }
    if (lengthBuffer[0] < 0) {
        len = len + (256 + lengthBuffer[0]) * 16777216;
    }
    else {
        len = len + lengthBuffer[0] * 16777216;
    } 
    return len;
    }//end decodeLength    
}
