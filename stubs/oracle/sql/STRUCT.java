// Stand-in for the vendor's STRUCT type: holds the object read from a structured column.
package oracle.sql;

public class STRUCT {
  private final Object m_value;

  public STRUCT(Object value) {
    m_value = value;
  }

  public Object getValue() {
    return m_value;
  }
}
