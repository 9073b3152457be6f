package com.fentelor.messaging;

import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlsig.KeyInfo;

import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmltrustcenter.verifier.TrustVerifier;

/**
 * An implementation of XmlTransport that uses SOAP.
 */
public class XmlTransportSOAP extends XmlTransportNaked
{
    private List        requestHeaders = new ArrayList();
    private SOAPMessage    responseMsg;
    private boolean    soapSigning;

    /** Create a transport with the specified target. */
    public XmlTransportSOAP(URL url)
    {
        super(url);
    }

    /**
     * Create a transport that logs messages sent to its target.
     */
    public XmlTransportSOAP(URL url, OutputStream debugOutput)
    {
        super(url, debugOutput);
    }

    /**
     * Create a transport with the specified target and signing keys.
     */
    public XmlTransportSOAP(URL url, PrivateKey signingPrivateKey,
        PublicKey signingPublicKey)
    {
        super(url, signingPrivateKey, signingPublicKey);
    }

    /**
     * Create a transport with the specified target, signing key and
     * certificate.
     */
    public XmlTransportSOAP(URL url, PrivateKey signingPrivateKey,
        X509Certificate signingCert)
    {
        super(url, signingPrivateKey, signingCert);
    }

    /** Determines if signing will be performed on SOAP message. */
    public void setSOAPSigning(boolean enabled)
    {
        this.soapSigning = enabled;
    }

    /**
     * Indicates if signing will be performed on SOAP message. Default is
     * <code>false</code>.
     */
    public boolean getSOAPSigning()
    {
        return soapSigning;
    }

    /** Removes all request headers. */
    public void clearSOAPRequestHeaders()
    {
        requestHeaders.clear();
    }

    /** add Element to request header, does NOT copy it */
    public void addSOAPRequestHeader(Element headerBlock)
    {
        requestHeaders.add(headerBlock);
    }

    /**
     * Obtain the SOAP request headers that will be included with subsequent
     * request envelopes. These elements MUST NOT be modified in any way after
     * they are Added.
     */
    public Element[] getSOAPRequestHeaders()
    {
        Element[] headers = new Element[requestHeaders.size()];
        return (Element[]) requestHeaders.toArray(headers);
    }

    /**
     * Obtain a SOAP response header from the last response. Returns null if
     * there was no such header or the last response didn't occur.
     */
    public Element getSOAPResponseHeader(String namespaceURI, String localName)
    {
        return (responseMsg != null)
            ? responseMsg.getHeader(namespaceURI, localName) : null;
    }

    /**
     * Obtain all of the SOAP response headers from the last response. Returns
     * null if the last response didn't occur.
     */
    public Element[] getSOAPResponseHeaders()
    {
        return (responseMsg != null) ? responseMsg.getHeaders() : null;
    }

    /**
     * Obtain the SOAP Fault from the last response. Returns null if there was
     * no such fault or the last response didn't occur.
     */
    public SOAPFault getSOAPResponseFault()
    {
        return (responseMsg != null) ? responseMsg.getFault() : null;
    }

    protected void clearContext()
    {
        super.clearContext();
        responseMsg = null;
    }

    // XmlTransportNaked API
    protected Document addRequestEnvelope(Document inputDoc)
        throws XmlMessageException
    {
        SOAPMessage msg = new SOAPMessage(inputDoc);
        msg.setHeaders(getSOAPRequestHeaders());
        return msg.getDocument();
    }

    protected Document removeResponseEnvelope(Document wrappedOutputDoc)
        throws XmlMessageException
    {
        responseMsg = new SOAPMessage(wrappedOutputDoc);
        return responseMsg.extractBody();
    }

    protected Document signRequestEnvelope(Document request,
        PrivateKey signingPrivateKey, PublicKey signingPublicKey,
        X509Certificate signingCert) throws XmlMessageException
    {

        if (!soapSigning)
        {
            return request;
        }

        try
        {
            SOAPMessage msg = new SOAPMessage(request);

            if (signingCert != null)
            {
                msg.sign(signingPrivateKey, signingCert);
            }
            else if (signingPublicKey != null)
            {
                msg.sign(signingPrivateKey, signingPublicKey);
            }
            else
            {
                msg.sign(signingPrivateKey);
            }

            return msg.getDocument();
        }
        catch (GeneralSecurityException e)
        {
            throw new XmlMessageException("Could not sign request body", e,
                request);
        }
    }

    protected void verifyResponseEnvelope(Document response,
        TrustVerifier verifier) throws XmlMessageException
    {

        if (!soapSigning)
        {
            return;
        }

        try
        {
            SOAPMessage msg = new SOAPMessage(response);
            MessageValidity[] validity = msg.verify(verifier);

            if (validity != null)
            {
                Exception e = null;

                for (int i = 0; i < validity.length; i++)
                {
                    MessageValidity v = validity[i];
                    responseValidity.add(v);

                    if (e == null)
                    {
                        e = v.getReasonInvalid();
                    }
                }

                if ((e != null) && !getResponseValidityExceptionsAllowed())
                {
                    if (e instanceof XmlMessageException)
                    {
                        throw (XmlMessageException) e;
                    }
                    else if (e instanceof RuntimeException)
                    {
                        throw (RuntimeException) e;
                    }
                    else
                    {
                        throw new XmlMessageException(e);
                    }
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new XmlMessageException("Could not verify response body", e,
                response);
        }
    }

    protected Document encryptRequestBody(Document request,
        Key dataEncryptionKey, AlgorithmType dataEncryptionAlgorithm)
        throws XmlMessageException
    {
        try
        {
            SOAPMessage msg = new SOAPMessage(request);
            msg.encrypt(dataEncryptionKey, dataEncryptionAlgorithm);
            return msg.getDocument();
        }
        catch (GeneralSecurityException e)
        {
            throw new XmlMessageException("Could not encrypt request body", e,
                request);
        }
    }

    protected Document encryptRequestBody(Document request,
        Key dataEncryptionKey, AlgorithmType dataEncryptionAlgorithm,
        Key keyEncryptionKey, AlgorithmType keyEncryptionAlgorithm,
        KeyInfo keyInfo) throws XmlMessageException
    {
        try
        {
            SOAPMessage msg = new SOAPMessage(request);
            msg.encrypt(dataEncryptionKey, dataEncryptionAlgorithm,
                keyEncryptionKey, keyEncryptionAlgorithm, keyInfo);
            return msg.getDocument();
        }
        catch (GeneralSecurityException e)
        {
            throw new XmlMessageException("Could not encrypt request body", e,
                request);
        }
    }

    protected Document decryptResponseBody(Document response,
        Key dataDecryptionKey) throws XmlMessageException
    {
        try
        {
            SOAPMessage msg = new SOAPMessage(response);
            msg.decrypt(dataDecryptionKey);
            return msg.getDocument();
        }
        catch (GeneralSecurityException e)
        {
            throw new XmlMessageException("Could not decrypt response body", e,
                response);
        }
    }
}
