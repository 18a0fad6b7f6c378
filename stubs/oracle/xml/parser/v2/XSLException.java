// Stand-in for the vendor's XPath selection error.
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  public XSLException(Throwable cause)
  {
    super(cause);
  }
}
