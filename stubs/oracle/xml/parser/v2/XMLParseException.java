// Stand-in for the vendor's XML parse error.
package oracle.xml.parser.v2;

import org.xml.sax.SAXException;

public class XMLParseException extends SAXException
{
}
