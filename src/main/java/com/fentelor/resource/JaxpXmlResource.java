package com.fentelor.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Builders are pooled on a stack because creating a DocumentBuilder is costly. Each parse takes
 * one and gives it back, so one builder is never used by two parses at once.
 */
class JaxpXmlResource implements XMLResource
{

  // Cache of DOM parsers
  Stack parsers = new Stack();

  public JaxpXmlResource()
  {
  }

  /**
   * Get a DocumentBuilder from the builder cache or create a new one.
   */
  private DocumentBuilder getBuilder ( )
  {
    try
    {
      // Reuses a builder left by an earlier parse. An empty stack throws EmptyStackException, and
      // that is the signal to build a new one.
      return (DocumentBuilder) parsers.pop();

    }
    catch ( EmptyStackException ese )
    {
      try
      {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        dbf.setNamespaceAware ( true ); // Required
        dbf.setValidating ( false );

        // Entity references are left unexpanded.
        dbf.setExpandEntityReferences ( false );

        DocumentBuilder db = dbf.newDocumentBuilder();
        // The factory may not honour setNamespaceAware. Failing here stops a builder that ignores
        // namespaces from ever being used or cached.
        if ( !db.isNamespaceAware () )
        {
          String s = "JAXP XML engine is not namespace aware";
          throw new UnsupportedOperationException ( s );
        }

        // Create and register an entity resolver
        db.setEntityResolver ( new EntityResolver ()
          {
            public InputSource resolveEntity ( String publicId, String systemId )
            {
                // Every external entity resolves to empty content.
                return new InputSource ( new StringReader (""));
            }
          }

        );

        // A new builder is not pushed here. It joins the cache only when the caller hands it to
        // releaseBuilder after use.
        return db;
      }
      catch ( ParserConfigurationException pce )
      { }
    }

    // Reached only when the factory cannot be configured. Callers then get null instead of a
    // builder.
    return null;
  }

  /**
   * Release the DocumentBuilder back to
   * the cache for reuse.
   *
   * @param builder javax.xml.parsers.DocumentBuilder object.
   */
  private synchronized void releaseBuilder ( DocumentBuilder builder )
  {
    parsers.push ( builder );
  }

  public Document createDocument()
  {
    DocumentBuilder builder = getBuilder();
    return builder.newDocument();
  }

  public Node cloneWithOwner
  (
    Document doc,
    Node copySource,
    boolean deep
  )
  {
    // importNode copies the node into doc so it can be attached there. copySource and its document
    // are left unchanged.
    return doc.importNode ( copySource, deep );
  }

  public Document parseXML ( InputStream is ) throws IOException
  {
    return parseXML ( is, true );
  }

  public Document parseXML ( InputStream is, boolean normalize )
    throws IOException
  {
    DocumentBuilder builder = getBuilder();

    try
    {
      // The InputStream is wrapped without an encoding, so the parser detects the encoding from
      // the bytes and the XML declaration.
      Document ret = builder.parse ( new InputSource ( is ) );
      if (normalize)
      {
          // normalize must run first. It merges adjacent text nodes, so fixTextNodes drops only
          // text that is entirely blank. It never drops a blank fragment that sits next to real
          // text.
          ret.getDocumentElement().normalize(); // ensure subsequent text is contiguous.
          fixTextNodes(ret);
      }
      return ret;
    }
    catch ( SAXException sax )
    {
      // Only the message survives. The SAXException itself is not kept as the cause.
      throw new IOException ( sax.getMessage() );
    }
    finally
    {
      // Runs on success and on failure, so a builder whose parse threw still goes back to the
      // cache.
      if ( builder != null )
      {
        releaseBuilder ( builder );
      }
    }

  }

  public Document parseXML ( Reader reader ) throws IOException
  {
    return parseXML ( reader, true );
  }

  public Document parseXML ( Reader reader, boolean normalize ) throws IOException
  {
    DocumentBuilder builder = getBuilder();

    try
    {
      // Same steps as the InputStream version, except the Reader already supplies characters and
      // no encoding is detected.
      Document ret = builder.parse ( new InputSource ( reader ) );
      if (normalize)
      {
          ret.getDocumentElement().normalize(); // ensure subsequent text is contiguous.
          fixTextNodes(ret);
      }
      return ret;
    }
    catch ( SAXException sax )
    {
      throw new IOException ( sax.getMessage() );
    }
    finally
    {
      if ( builder != null )
      {
        releaseBuilder ( builder );
      }
    }

  }

  /**
   * JAXP fix.
   *
   * Workaround a problem in JAXP whereby the parser creates a text node
   * for the (whitespace) text between the element tags of XML documents
   * which have no DTDs.
   *
   * This fix has a potentially negative impact in that any mixed
   * content relying on the whitespace would be destroyed.
   *
   * So this fix only removes the EXACT whitespace which is meaningless in
   * ordinary XML content (tabs, crs, lfs and blanks).
   */
  private void fixTextNodes( Node node )
  {
      if (node.getNodeType() == Node.TEXT_NODE)
      {   // remove <CR><LF> and (and only) white space that is adjacent
          // to markup to avoid removing any meaningful white space.
          String value = node.getNodeValue();
          // trim() treats every character up to U+0020 as blank. A node of "\n\t  " is removed,
          // while " x " is kept whole.
          if (value.trim().length() == 0)
          {   // text node contains nothing, but <CR><LF><t>, blanks etc.
              // Returning right after removal matters, because the detached node has no parent
              // left to walk from.
              node.getParentNode().removeChild(node);
              return;
          }
      }
      NodeList children = node.getChildNodes();
      if (children != null)
      {
          int len = children.getLength();
          // Children are visited last to first because removeChild shrinks the live NodeList.
          // Walking forward would skip the sibling after each removed node.
          for (int i = len - 1; i >= 0; i--)
              fixTextNodes(children.item(i));
      }
  }

  public Parser getSAXParser() throws IOException
  {
    try
    {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware ( true );
      return spf.newSAXParser().getParser();
    }
    catch ( ParserConfigurationException | SAXException e )
    {
      throw new IOException ( e.getMessage() );
    }
  }

  /**
   * Publish the DOM document as an XML stream.
   *
   * @param doc The DOM document to publish as an XML stream
   * @param os The OutputStream to publish the DOM document as an XML stream on
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Document doc, OutputStream os ) throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( os, true );
    publisher.print( doc );
  }

  /**
   * Publish the DOM document as an XML stream.
   *
   * @param doc The DOM document to publish as an XML stream
   * @param writer The Writer to publish the DOM document as an XML stream on
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Document doc, Writer writer ) throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( writer, true );
    publisher.print( doc );
  }

  /**
   * Publish the DOM node as an XML stream.
   *
   * @param node The DOM node to publish as an XML stream
   * @param os The OutputStream to publish the DOM node as an XML stream on
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Node node, OutputStream os ) throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( os, true );
    publisher.print( node );
  }

  /**
   * Publish the DOM node as an XML stream.
   *
   * @param node The DOM node to publish as an XML stream
   * @param writer The Writer to publish the DOM node as an XML stream on
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Node node, Writer writer ) throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( writer, true );
    publisher.print( node );
  }


  /**
   * Publish the DOM node as an XML stream with a specific output format.
   *
   * @param doc The DOM document to publish as an XML stream
   * @param os The OutputStream to publish the DOM document as an XML stream on
   * @param outputFormat The output format of the published document
   * (DOM document, XML or HTML)
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Document doc, OutputStream os, int outputFormat )
    throws IOException
  {
    // Only formats 0 and 2 pass true as the writer's second argument, matching the two-argument
    // publish methods, which always pass true.
    GenericDOMWriter publisher = new GenericDOMWriter( os,
                                                       outputFormat == 0 ||
                                                       outputFormat == 2 );
    // Format 2 sets both flags, so a writer gets true and HTML. Format 3 gets false and HTML,
    // format 0 gets true without HTML, and any other value gets false without HTML.
    if ( outputFormat == 2 || outputFormat == 3 )
    {
      publisher.setHTML( true );
    }
    publisher.print( doc );
  }

  /**
   * Publish the DOM node as an XML stream with a specific output format.
   *
   * @param doc The DOM document to publish as an XML stream
   * @param writer The Writer to publish the DOM document as an XML stream on
   * @param outputFormat The output format of the published document
   * (DOM document, XML or HTML)
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Document doc, Writer writer, int outputFormat )
    throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( writer,
                                                       outputFormat == 0 ||
                                                       outputFormat == 2 );
    if ( outputFormat == 2 || outputFormat == 3 )
    {
      publisher.setHTML( true );
    }
    publisher.print( doc );
  }

  /**
   * Publish the DOM node as an XML stream with a specific output format.
   *
   * @param doc The DOM node to publish as an XML stream
   * @param os The OutputStream to publish the DOM node as an XML stream on
   * @param outputFormat The output format of the published document
   * (DOM document, XML or HTML)
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Node doc, OutputStream os, int outputFormat )
    throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( os,
                                                       outputFormat == 0 ||
                                                       outputFormat == 2 );
    if ( outputFormat == 2 || outputFormat == 3 )
    {
      publisher.setHTML( true );
    }
    publisher.print( doc );
  }

  /**
   * Publish the DOM node as an XML stream with a specific output format.
   *
   * @param doc The DOM node to publish as an XML stream
   * @param writer The Writer to publish the DOM node as an XML stream on
   * @param outputFormat The output format of the published document
   * (DOM document, XML or HTML)
   * @throws IOException if the stream could not be written or the document
   * is not well-formed
   */
  public void publish( Node doc, Writer writer, int outputFormat )
    throws IOException
  {
    GenericDOMWriter publisher = new GenericDOMWriter( writer,
                                                       outputFormat == 0 ||
                                                       outputFormat == 2 );
    if ( outputFormat == 2 || outputFormat == 3 )
    {
      publisher.setHTML( true );
    }
    publisher.print( doc );
  }

  /**
   * Serialize a parsed document.
   */
  public void serialize( Node n, OutputStream os ) throws IOException
  {
     // Each call uses a new DOMSerialization, so no state is shared between calls.
     DOMSerialization ds = new DOMSerialization();
     ds.serialize( n, os );
  }

  /**
   * Serialize a parsed document.
   */
  public void serialize( Node n, DataOutput os) throws IOException
  {
     DOMSerialization ds = new DOMSerialization();
     ds.serialize( n, os );
  }

  /**
   * De-Serialize a parsed document that
   * was previously serialized.
   */
  public Node deSerialize( InputStream in ) throws IOException
  {
    DOMSerialization ds = new DOMSerialization();
    // The input must come from serialize in this class. It returns a Node, not necessarily a
    // Document.
    return ds.deSerialize( in );
  }

  /**
   * DeSerialize a parsed document that
   * was previously serialized.
   */
  public Node deSerialize( DataInput in ) throws IOException
  {
    DOMSerialization ds = new DOMSerialization();
    return ds.deSerialize( in );
  }

  /**
   * Return a byte stream representing the serialized DOM
   * for use with things that expect a buffered stream.
   */
  public InputStream getSerializationStream( Node n ) throws IOException
  {
   DOMSerialization ds = new DOMSerialization();
   return ds.getSerializationStream( n );
  }

  static final Hashtable XML_CONTROL_CHARS = new Hashtable();
  /**
   * Keys are entity names with the trailing semicolon but without the leading '&'. For example,
   * "lt;" maps to "<".
   */
  static final String[ ][ ] XML_CONTROL_CHARS_PAIRS =
  {{ "amp;" ,"&" }, { "lt;", "<" }, { "gt;", ">" }};
  static
  {
    // Fills the lookup table once, when the class is loaded, before any instance can use it.
    for ( int i = 0; i < XML_CONTROL_CHARS_PAIRS.length; i++ )
    {
      XML_CONTROL_CHARS.put( XML_CONTROL_CHARS_PAIRS[ i ][ 0 ],
                             XML_CONTROL_CHARS_PAIRS
                             [ i ][ 1 ]);
    }
  }
}
