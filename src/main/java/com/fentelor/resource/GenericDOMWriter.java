/*
 * Walks a DOM tree depth first and writes each node's markup to one Writer, the node type choosing
 * what is written; print puts the optional declaration before the walk and flushes after it.
 * Element and attribute names go out as getNodeName gives them. No namespace declarations are
 * added beyond the attribute nodes already present. Node types outside the switch, such as a
 * document type node, write nothing.
 */
package com.fentelor.resource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a document or a node as XML text in UTF-8. Text and attribute values
 * are escaped; nothing else is added or changed.
 */
public class GenericDOMWriter
{
  private Writer out;

  private boolean writeDeclaration;

  private boolean html;

  public GenericDOMWriter( OutputStream os, boolean writeDeclaration )
  {
    // The stream is wrapped as UTF-8, the same encoding the declaration in print names.
    this( new OutputStreamWriter( os, StandardCharsets.UTF_8 ), writeDeclaration );
  }

  public GenericDOMWriter( Writer writer, boolean writeDeclaration )
  {
    this.out = writer;
    this.writeDeclaration = writeDeclaration;
  }

  /**
   * In HTML mode an empty element is written as a start and an end tag.
   */
  public void setHTML( boolean html )
  {
    this.html = html;
  }

  public void print( Node node ) throws IOException
  {
    if ( writeDeclaration )
    {
      out.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
    }
    // The OutputStreamWriter holds encoded bytes until flushed, so without this a caller reading
    // the underlying stream right after print, as DOMSerialization does with its
    // ByteArrayOutputStream, could get cut-off text.
    write( node );
    out.flush();
  }

  private void write( Node node ) throws IOException
  {
    switch ( node.getNodeType() )
    {
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
        writeChildren( node );
        break;
      case Node.ELEMENT_NODE:
        out.write( "<" + node.getNodeName() );
        NamedNodeMap attrs = node.getAttributes();
        // Attributes are written in the map's order, and a namespace declaration appears only when
        // it exists as an attribute node.
        for ( int i = 0; i < attrs.getLength(); i++ )
        {
          Node a = attrs.item( i );
          out.write( " " + a.getNodeName() + "=\"" + escape( a.getNodeValue(), true ) + "\"" );
        }
        // Only a childless element outside HTML mode is closed with "/>"; an empty br element
        // comes out as <br/> normally and as <br></br> in HTML mode.
        if ( node.hasChildNodes() || html )
        {
          out.write( ">" );
          writeChildren( node );
          out.write( "</" + node.getNodeName() + ">" );
        }
        else
        {
          out.write( "/>" );
        }
        break;
      case Node.TEXT_NODE:
        out.write( escape( node.getNodeValue(), false ) );
        break;
      case Node.CDATA_SECTION_NODE:
        // CDATA and comment contents are written verbatim, without escaping.
        out.write( "<![CDATA[" + node.getNodeValue() + "]]>" );
        break;
      case Node.COMMENT_NODE:
        out.write( "<!--" + node.getNodeValue() + "-->" );
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        out.write( "<?" + node.getNodeName() + " " + node.getNodeValue() + "?>" );
        break;
      case Node.ENTITY_REFERENCE_NODE:
        out.write( "&" + node.getNodeName() + ";" );
        break;
      default:
        break;
    }
  }

  private void writeChildren( Node node ) throws IOException
  {
    NodeList children = node.getChildNodes();
    for ( int i = 0; i < children.getLength(); i++ )
    {
      write( children.item( i ) );
    }
  }

  /**
   * Ampersand, angle brackets and carriage return are escaped everywhere, the carriage return as
   * &#13; so a parser's line-end handling does not drop it. In attributes, quote, tab and newline
   * also become references, since attribute value normalization would turn tab and newline into
   * spaces; an attribute value a"b followed by a tab becomes a&quot;b&#9;, while the same text in
   * a text node is written unchanged.
   */
  private String escape( String s, boolean attribute )
  {
    StringBuilder sb = new StringBuilder( s.length() );
    for ( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );
      switch ( c )
      {
        case '&': sb.append( "&amp;" ); break;
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '\r': sb.append( "&#13;" ); break;
        case '"': sb.append( attribute ? "&quot;" : "\"" ); break;
        case '\t': sb.append( attribute ? "&#9;" : "\t" ); break;
        case '\n': sb.append( attribute ? "&#10;" : "\n" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }
}
