// Stand-in for the vendor's JDBC connection type; the stand-in driver hands out proxies of it.
package oracle.jdbc;

public interface OracleConnection extends java.sql.Connection {
}
