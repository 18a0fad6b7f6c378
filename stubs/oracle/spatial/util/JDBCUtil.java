// Stand-in for the vendor's spatial JDBC helpers: reads CLOB and geometry columns.
package oracle.spatial.util;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CLOB;
import oracle.sql.STRUCT;

public class JDBCUtil {
  /** The CLOB column, or null for SQL NULL. */
  public static CLOB safeCastCLOB(ResultSet rs, int columnIndex) throws SQLException {
    Clob clob = rs.getClob(columnIndex);
    return clob == null ? null : new CLOB(clob);
  }

  /** The geometry column as a STRUCT, or null for SQL NULL. */
  public static STRUCT getOracleSTRUCT(ResultSet rs, int columnIndex) throws SQLException {
    Object value = rs.getObject(columnIndex);
    return value == null ? null : new STRUCT(value);
  }
}
