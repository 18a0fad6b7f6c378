// Stand-in for the vendor's JDBC prepared statement type, with its array binding.
package oracle.jdbc;

import java.sql.SQLException;

import oracle.sql.ARRAY;

public interface OraclePreparedStatement extends OracleStatement, java.sql.PreparedStatement {
  void setARRAY(int parameterIndex, ARRAY array) throws SQLException;
}
