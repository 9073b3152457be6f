package com.fentelor.messaging;

/** SKELETON: the code, string, actor and detail of a SOAP-ENV:Fault. */
public class SOAPFault {
}
