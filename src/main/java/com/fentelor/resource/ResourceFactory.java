package com.fentelor.resource;

/**
 * Gives the XMLResource that the library shares.
 */
public class ResourceFactory
{
  private static final XMLResource xmlResource = new JaxpXmlResource();

  public static XMLResource getXMLResource()
  {
    return xmlResource;
  }
}
