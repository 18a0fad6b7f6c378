// Stand-in for the vendor's XML document: a Xerces document whose elements are XMLElements.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class XMLDocument extends DocumentImpl
{
  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  public Element createElement(String tagName) throws DOMException
  {
    return new XMLElement(this, null, tagName);
  }
}
