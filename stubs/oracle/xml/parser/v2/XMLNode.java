// Stand-in for the vendor's XML node type: XPath selection from a node, evaluated with javax.xml.xpath.
package oracle.xml.parser.v2;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface XMLNode
{
  Node selectSingleNode(String xpath) throws XSLException;

  Node selectSingleNode(String xpath, NamespaceContext namespaces) throws XSLException;

  NodeList selectNodes(String xpath) throws XSLException;

  NodeList selectNodes(String xpath, NamespaceContext namespaces) throws XSLException;
}
