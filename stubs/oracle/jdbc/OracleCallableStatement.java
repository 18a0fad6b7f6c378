// Stand-in for the vendor's JDBC callable statement type; the stand-in driver hands out proxies of it.
package oracle.jdbc;

public interface OracleCallableStatement extends OraclePreparedStatement, java.sql.CallableStatement {
}
