/*
 * Declares the XML operations that the library reaches through one shared instance: creating and
 * parsing documents from byte or character streams, writing documents and nodes out as text, and
 * turning nodes into a stream form and back.
 */
package com.fentelor.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Parser;

/**
 * Parses, creates, publishes and serializes XML documents.
 */
public interface XMLResource
{
  Document createDocument();

  Node cloneWithOwner( Document doc, Node copySource, boolean deep );

  Document parseXML( InputStream is ) throws IOException;

  /**
   * Callers in this code pass false where the parsed text must stay as it was sent, such as a
   * signed answer that must still verify.
   */
  Document parseXML( InputStream is, boolean normalize ) throws IOException;

  Document parseXML( Reader reader ) throws IOException;

  Document parseXML( Reader reader, boolean normalize ) throws IOException;

  Parser getSAXParser() throws IOException;

  void publish( Document doc, OutputStream os ) throws IOException;

  void publish( Document doc, Writer writer ) throws IOException;

  void publish( Node node, OutputStream os ) throws IOException;

  void publish( Node node, Writer writer ) throws IOException;

  void publish( Document doc, OutputStream os, int outputFormat ) throws IOException;

  void publish( Document doc, Writer writer, int outputFormat ) throws IOException;

  void publish( Node doc, OutputStream os, int outputFormat ) throws IOException;

  void publish( Node doc, Writer writer, int outputFormat ) throws IOException;

  /**
   * These share the signatures of DOMSerialization's methods, whose stream form is a kind mark, a
   * length and the UTF-8 text.
   */
  void serialize( Node n, OutputStream os ) throws IOException;

  void serialize( Node n, DataOutput os ) throws IOException;

  Node deSerialize( InputStream in ) throws IOException;

  Node deSerialize( DataInput in ) throws IOException;

  InputStream getSerializationStream( Node n ) throws IOException;
}
