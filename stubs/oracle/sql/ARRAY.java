// Stand-in for the vendor's ARRAY type: holds a Java array, bound or read as an SQL array.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ARRAY {
  private final Object m_array;

  /** array is a Java array, e.g. Long[] or Object[]. */
  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object array) throws SQLException {
    m_array = array;
  }

  public Object getArray() {
    return m_array;
  }

  /** The elements as floats; null elements give NaN. */
  public float[] getFloatArray() throws SQLException {
    Object[] values = (Object[]) m_array;
    float[] result = new float[values.length];
    for (int i = 0; i < values.length; i++)
      result[i] = values[i] == null ? Float.NaN : ((Number) values[i]).floatValue();
    return result;
  }
}
