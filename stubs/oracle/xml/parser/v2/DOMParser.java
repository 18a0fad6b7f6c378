// Stand-in for the vendor's DOM parser: Xerces building an XMLDocument.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser m_parser = new org.apache.xerces.parsers.DOMParser();

  public DOMParser()
  {
    try
    {
      m_parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", XMLDocument.class.getName());
      m_parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Malformed XML raises Xerces's plain SAXException in this stub, never the XMLParseException
   * that the vendor parser throws.
   */
  public void parse(InputStream is) throws XMLParseException, SAXException, IOException
  {
    m_parser.parse(new InputSource(is));
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException
  {
    m_parser.parse(url.toExternalForm());
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument) m_parser.getDocument();
  }
}
