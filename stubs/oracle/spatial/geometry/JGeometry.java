// Stand-in for the vendor's geometry class: gtype, SRID, optional SDO_POINT, element info and ordinates.
package oracle.spatial.geometry;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.sql.STRUCT;

public class JGeometry implements Serializable {
  private static final long serialVersionUID = 1L;

  private final int m_gtype;
  private final int m_srid;
  /** x, y, z of the SDO_POINT (z NaN when not given), or null. */
  private final double[] m_point;
  private final int[] m_elemInfo;
  private final double[] m_ordinates;

  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    this(gtype, srid, null, elemInfo, ordinates);
  }

  public JGeometry(int gtype, int srid, double x, double y, double z, int[] elemInfo, double[] ordinates) {
    this(gtype, srid, new double[] {x, y, z}, elemInfo, ordinates);
  }

  private JGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates) {
    m_gtype = gtype;
    m_srid = srid;
    m_point = point;
    m_elemInfo = elemInfo;
    m_ordinates = ordinates;
  }

  /** The geometry type without the dimension digit, e.g. 3 for 3003. */
  public int getType() {
    return m_gtype % 100;
  }

  /** The dimension digit of the gtype, e.g. 3 for 3003. */
  public int getDimensions() {
    return m_gtype / 1000;
  }

  public int getSRID() {
    return m_srid;
  }

  public int[] getElemInfo() {
    return m_elemInfo;
  }

  public double[] getOrdinatesArray() {
    return m_ordinates;
  }

  /** x, y, z of the SDO_POINT, or null. */
  public double[] getPoint() {
    return m_point;
  }

  /** The minima of each dimension, then the maxima, over the point and all ordinates. */
  public double[] getMBR() {
    int dims = getDimensions();
    double[] mbr = new double[2 * dims];
    Arrays.fill(mbr, 0, dims, Double.POSITIVE_INFINITY);
    Arrays.fill(mbr, dims, 2 * dims, Double.NEGATIVE_INFINITY);
    if (m_point != null)
      addToMBR(mbr, m_point, 0);
    if (m_ordinates != null)
      for (int i = 0; i + dims <= m_ordinates.length; i += dims)
        addToMBR(mbr, m_ordinates, i);
    return mbr;
  }

  private void addToMBR(double[] mbr, double[] coords, int start) {
    int dims = mbr.length / 2;
    for (int d = 0; d < dims; d++) {
      mbr[d] = Math.min(mbr[d], coords[start + d]);
      mbr[dims + d] = Math.max(mbr[dims + d], coords[start + d]);
    }
  }

  /** The SDO_POINT when set, else the centre of the MBR; z is NaN for 2D geometries. */
  public double[] getLabelPointXYZ() {
    if (m_point != null)
      return m_point.clone();
    double[] mbr = getMBR();
    int dims = mbr.length / 2;
    double[] label = {Double.NaN, Double.NaN, Double.NaN};
    for (int d = 0; d < dims && d < 3; d++)
      label[d] = 0.5 * (mbr[d] + mbr[dims + d]);
    return label;
  }

  /** The geometry held by the STRUCT; a null STRUCT throws NullPointerException. */
  public static JGeometry load(STRUCT struct) {
    return (JGeometry) struct.getValue();
  }

  /** The value to bind with setObject: the stand-in database takes the geometry itself. */
  public static Object store(JGeometry geometry, Connection conn) throws SQLException {
    return geometry;
  }

  public String toString() {
    return "JGeometry(gtype=" + m_gtype + ", srid=" + m_srid + ", point=" + Arrays.toString(m_point)
        + ", elemInfo=" + Arrays.toString(m_elemInfo) + ", ordinates=" + Arrays.toString(m_ordinates) + ")";
  }
}
