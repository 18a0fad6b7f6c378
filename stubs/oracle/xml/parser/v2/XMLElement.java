// Stand-in for the vendor's XML element: a Xerces element that answers XPath selections.
package oracle.xml.parser.v2;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl implements XMLNode
{
  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName)
  {
    super(owner, namespaceURI, qualifiedName);
  }

  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName, String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  public Node selectSingleNode(String xpath) throws XSLException
  {
    return selectSingleNode(xpath, null);
  }

  public Node selectSingleNode(String xpath, NamespaceContext namespaces) throws XSLException
  {
    return (Node) evaluate(xpath, namespaces, XPathConstants.NODE);
  }

  public NodeList selectNodes(String xpath) throws XSLException
  {
    return selectNodes(xpath, null);
  }

  public NodeList selectNodes(String xpath, NamespaceContext namespaces) throws XSLException
  {
    return (NodeList) evaluate(xpath, namespaces, XPathConstants.NODESET);
  }

  private Object evaluate(String xpath, NamespaceContext namespaces, javax.xml.namespace.QName type) throws XSLException
  {
    XPath evaluator = XPathFactory.newInstance().newXPath();
    if (namespaces != null)
      evaluator.setNamespaceContext(namespaces);
    try
    {
      return evaluator.evaluate(xpath, this, type);
    }
    catch (XPathExpressionException e)
    {
      throw new XSLException(e);
    }
  }
}
