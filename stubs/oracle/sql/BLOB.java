// Stand-in for the vendor's BLOB type: wraps the java.sql.Blob of the stand-in database.
package oracle.sql;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BLOB {
  public static final int MODE_READONLY = 0;

  private final Blob m_blob;

  public BLOB(Blob blob) {
    m_blob = blob;
  }

  /** The stand-in database needs no open; kept for the callers. */
  public void open(int mode) throws SQLException {
  }

  public InputStream getBinaryStream() throws SQLException {
    return m_blob.getBinaryStream();
  }

  public void close() throws SQLException {
    m_blob.free();
  }
}
