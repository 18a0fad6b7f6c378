// Stand-in for the vendor's CLOB type: wraps the java.sql.Clob of the stand-in database.
package oracle.sql;

import java.io.InputStream;
import java.sql.Clob;
import java.sql.SQLException;

public class CLOB {
  public static final int MODE_READONLY = 0;

  private final Clob m_clob;

  public CLOB(Clob clob) {
    m_clob = clob;
  }

  /** The stand-in database needs no open; kept for the callers. */
  public void open(int mode) throws SQLException {
  }

  public InputStream getAsciiStream() throws SQLException {
    return m_clob.getAsciiStream();
  }

  public void close() throws SQLException {
    m_clob.free();
  }
}
