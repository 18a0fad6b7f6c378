// Stand-in for the vendor's array type descriptor: only keeps the SQL type name.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor {
  private final String m_typeName;

  public ArrayDescriptor(String typeName, Connection conn) throws SQLException {
    m_typeName = typeName;
  }

  public String getSQLTypeName() {
    return m_typeName;
  }
}
