package com.fentelor.resource;

import org.w3c.dom.Node;

/**
 * Node operations that hold for nodes made with or without namespaces.
 */
public class DOMOperations
{
  private static final DOMOperations instance = new DOMOperations();

  public static DOMOperations getInstance()
  {
    return instance;
  }

  /**
   * The local name, or for a node made without a namespace the part of its
   * name after the colon.
   */
  public String getLocalName( Node node )
  {
    String name = node.getLocalName();
    if ( name == null )
    {
      name = node.getNodeName();
      name = name.substring( name.indexOf( ':' ) + 1 );
    }
    return name;
  }
}
