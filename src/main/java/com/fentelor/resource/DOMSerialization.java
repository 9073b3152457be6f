package com.fentelor.resource;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serialized form of a document or an element: a mark for the node's kind
 * ('D' or 'E'), the length of its XML text in UTF-8, and that text.
 */
public class DOMSerialization
{
  public void serialize( Node n, OutputStream os ) throws IOException
  {
    DataOutputStream dos = new DataOutputStream( os );
    serialize( n, (DataOutput) dos );
    dos.flush();
  }

  public void serialize( Node n, DataOutput os ) throws IOException
  {
    boolean isDocument = n instanceof Document;
    if ( !isDocument )
    {
      // A copy carries the namespace declarations in scope at the element.
      DOMWriteCursor wc = new DOMWriteCursor();
      wc.copyUnder( new DOMCursor( (Element) n ) );
      n = wc.getDocument();
    }
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    new GenericDOMWriter( text, false ).print( n );
    os.writeByte( isDocument ? 'D' : 'E' );
    os.writeInt( text.size() );
    os.write( text.toByteArray() );
  }

  public Node deSerialize( InputStream in ) throws IOException
  {
    return deSerialize( (DataInput) new DataInputStream( in ) );
  }

  public Node deSerialize( DataInput in ) throws IOException
  {
    byte kind = in.readByte();
    byte[] text = new byte[ in.readInt() ];
    in.readFully( text );
    Document doc = ResourceFactory.getXMLResource().parseXML( new ByteArrayInputStream( text ), false );
    return ( kind == 'D' ) ? doc : doc.getDocumentElement();
  }

  public InputStream getSerializationStream( Node n ) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    serialize( n, bytes );
    return new ByteArrayInputStream( bytes.toByteArray() );
  }
}
