// Stand-in for the vendor's JDBC result set type, with its CLOB, BLOB and ARRAY getters.
package oracle.jdbc;

import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public interface OracleResultSet extends java.sql.ResultSet {
  /** Null for SQL NULL. */
  CLOB getCLOB(int columnIndex) throws SQLException;

  /** Null for SQL NULL. */
  BLOB getBLOB(int columnIndex) throws SQLException;

  /** Null for SQL NULL. */
  ARRAY getARRAY(int columnIndex) throws SQLException;
}
