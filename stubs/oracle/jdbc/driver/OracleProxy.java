// Stand-in part of the vendor's JDBC driver: presents H2's JDBC objects as the vendor's JDBC types.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * One handler for every proxy: calls go to the H2 object, returned connections, statements and
 * result sets are wrapped in turn, and the vendor's extra calls are answered here.
 */
class OracleProxy implements InvocationHandler {
  private final Object m_target;

  private OracleProxy(Object target) {
    m_target = target;
  }

  /** A proxy of the vendor type matching the JDBC object; other values are returned as they are. */
  static Object wrap(Object value) {
    Class<?> type;
    if (value instanceof Connection)
      type = OracleConnection.class;
    else if (value instanceof CallableStatement)
      type = OracleCallableStatement.class;
    else if (value instanceof PreparedStatement)
      type = OraclePreparedStatement.class;
    else if (value instanceof Statement)
      type = OracleStatement.class;
    else if (value instanceof ResultSet)
      type = OracleResultSet.class;
    else
      return value;
    return Proxy.newProxyInstance(OracleProxy.class.getClassLoader(), new Class<?>[] {type}, new OracleProxy(value));
  }

  /** The vendor's "table(?)" collection unnesting, written as H2 spells it. */
  static String translate(String sql) {
    return sql.replaceAll("(?i)\\btable\\s*\\(\\s*\\?\\s*\\)", "unnest(cast(? as decfloat array))");
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    if (name.equals("equals") && args != null && args.length == 1)
      return proxy == args[0];
    if (name.equals("getCLOB")) {
      Clob clob = ((ResultSet) m_target).getClob((Integer) args[0]);
      return clob == null ? null : new CLOB(clob);
    }
    if (name.equals("getBLOB")) {
      Blob blob = ((ResultSet) m_target).getBlob((Integer) args[0]);
      return blob == null ? null : new BLOB(blob);
    }
    if (name.equals("getARRAY")) {
      Array array = ((ResultSet) m_target).getArray((Integer) args[0]);
      return array == null ? null : new ARRAY(null, null, array.getArray());
    }
    if (name.equals("setARRAY")) {
      ((PreparedStatement) m_target).setObject((Integer) args[0], ((ARRAY) args[1]).getArray());
      return null;
    }
    if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args[0] instanceof String)
      args[0] = translate((String) args[0]);
    try {
      return wrap(method.invoke(m_target, args));
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
