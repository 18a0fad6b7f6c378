// Stand-in for the vendor's spatial SQL functions, as Java functions of the H2 stand-in database (see dictionary.sql).
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.spatial.geometry.JGeometry;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

public class SdoFunctions {

  /** sdo_point_type(x, y, z): the point as an array x, y, z (z may be null). */
  public static Double[] pointType(Double x, Double y, Double z) {
    return new Double[] {x, y, z};
  }

  /** sdo_elem_info_array(...) */
  public static Integer[] elemInfoArray(Integer... values) {
    return values;
  }

  /** sdo_ordinate_array(...) */
  public static Double[] ordinateArray(Double... values) {
    return values;
  }

  /** sdo_geometry(gtype, srid, point, elem_info, ordinates); a null srid is stored as 0. */
  public static JGeometry geometry(Integer gtype, Integer srid, Double[] point, Integer[] elemInfo, Double[] ordinates) {
    int[] elemInfoInts = null;
    if (elemInfo != null) {
      elemInfoInts = new int[elemInfo.length];
      for (int i = 0; i < elemInfo.length; i++)
        elemInfoInts[i] = elemInfo[i];
    }
    double[] ordinateDoubles = null;
    if (ordinates != null) {
      ordinateDoubles = new double[ordinates.length];
      for (int i = 0; i < ordinates.length; i++)
        ordinateDoubles[i] = ordinates[i];
    }
    int sridInt = srid == null ? 0 : srid;
    if (point == null)
      return new JGeometry(gtype, sridInt, elemInfoInts, ordinateDoubles);
    return new JGeometry(gtype, sridInt, point[0], point[1], point[2] == null ? Double.NaN : point[2],
        elemInfoInts, ordinateDoubles);
  }

  /**
   * sdo_filter(geom, window): 'TRUE' when the MBRs intersect in the dimensions both have. A window
   * in another SRID is first transformed to the geometry's SRID.
   */
  public static String filter(Connection conn, JGeometry geom, JGeometry window) throws SQLException {
    if (geom == null || window == null)
      return "FALSE";
    if (window.getSRID() != geom.getSRID() && window.getSRID() != 0 && geom.getSRID() != 0)
      window = transform(conn, window, geom.getSRID());
    double[] a = geom.getMBR();
    double[] b = window.getMBR();
    int dimsA = a.length / 2, dimsB = b.length / 2;
    for (int d = 0; d < Math.min(dimsA, dimsB); d++)
      if (a[d] > b[dimsB + d] || b[d] > a[dimsA + d])
        return "FALSE";
    return "TRUE";
  }

  /** sdo_nn(geom, point, params, n): without a sdo_num_res parameter every row with a geometry qualifies. */
  public static String nn(JGeometry geom, JGeometry point, String params, Integer n) {
    return geom == null ? "FALSE" : "TRUE";
  }

  /**
   * sdo_cs.transform(geom, srid): x and y of the point and of every vertex go through proj4j from
   * the geometry's SRID to the target SRID, other ordinates are kept. The projections come from
   * the proj4_params column of sdo_coord_ref_sys (a compound SRID uses its horizontal one).
   */
  public static JGeometry transform(Connection conn, JGeometry geom, Integer srid) throws SQLException {
    if (geom == null)
      return null;
    BasicCoordinateTransform transform =
        new BasicCoordinateTransform(findCRS(conn, geom.getSRID()), findCRS(conn, srid));
    double[] point = geom.getPoint();
    double[] ordinates = geom.getOrdinatesArray();
    if (ordinates != null) {
      ordinates = ordinates.clone();
      for (int i = 0; i + 1 < ordinates.length; i += geom.getDimensions())
        transformXY(transform, ordinates, i);
    }
    int gtype = geom.getDimensions() * 1000 + geom.getType();
    if (point == null)
      return new JGeometry(gtype, srid, geom.getElemInfo(), ordinates);
    point = point.clone();
    transformXY(transform, point, 0);
    return new JGeometry(gtype, srid, point[0], point[1], point[2], geom.getElemInfo(), ordinates);
  }

  private static void transformXY(BasicCoordinateTransform transform, double[] coords, int start) {
    ProjCoordinate result = new ProjCoordinate();
    transform.transform(new ProjCoordinate(coords[start], coords[start + 1]), result);
    coords[start] = result.x;
    coords[start + 1] = result.y;
  }

  private static CoordinateReferenceSystem findCRS(Connection conn, int srid) throws SQLException {
    try (PreparedStatement stmt = conn.prepareStatement(
        "select coalesce(c.proj4_params, h.proj4_params) from PUBLIC.sdo_coord_ref_sys c"
        + " left join PUBLIC.sdo_coord_ref_sys h on h.srid = c.cmpd_horiz_srid where c.srid = ?")) {
      stmt.setInt(1, srid);
      try (ResultSet rs = stmt.executeQuery()) {
        String params = rs.next() ? rs.getString(1) : null;
        if (params == null)
          throw new SQLException("SRID " + srid + " cannot be transformed");
        return new CRSFactory().createFromParameters("EPSG:" + srid, params);
      }
    }
  }
}
