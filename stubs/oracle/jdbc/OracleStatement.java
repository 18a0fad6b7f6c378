// Stand-in for the vendor's JDBC statement type; the stand-in driver hands out proxies of it.
package oracle.jdbc;

public interface OracleStatement extends java.sql.Statement {
}
