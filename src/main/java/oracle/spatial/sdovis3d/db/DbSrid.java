package oracle.spatial.sdovis3d.db;

import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.sdovis3d.Vis3dNavigation;
import oracle.spatial.sdovis3d.Vis3dNavigationCompoundGeographic;
import oracle.spatial.sdovis3d.Vis3dNavigationCompoundProjected;
import oracle.spatial.sdovis3d.Vis3dNavigationEngineering;
import oracle.spatial.sdovis3d.Vis3dNavigationGeocentric;
import oracle.spatial.sdovis3d.Vis3dNavigationGeographic2d;
import oracle.spatial.sdovis3d.Vis3dNavigationGeographic3d;
import oracle.spatial.sdovis3d.Vis3dNavigationProjected;
import oracle.spatial.sdovis3d.Vis3dNavigationVertical;

import org.w3c.dom.Node;

/* ================================ */
/**
 * Internal data model class to represent spatial reference system identifiers.
 */
public class DbSrid {

  /* ================================ */
  /* SRID attributes:
   * - CRS kind stored as an integer index
   * - Compound CRS definition    (horizontal and vertical components)
   */

  /** CRS id */
  public final int    m_srid;

  /** CRS kind (projected, geocentric, geographic 2D, vertical, engineering, compound geog or proj, geographic 3D) */
  public final int    m_crsKind;

  /** Horizontal component */
  public final DbSrid m_horizontalComponent;

  /** Vertical component */
  public final DbSrid m_verticalComponent;

  /** CRS concrete navigation class */
  public final Vis3dNavigation    m_navigation;

  /* ================================ */
  /* CRS kinds enumeration */
  public final static int CRS_KIND_PROJECTED = 0;
  /**
   * Each kind value is an index into CRS_KIND_NAMES and CRS_KIND_DEPENDENT_NAVIGATION, so all
   * three must stay in the same order.
   */
  public final static int CRS_KIND_GEOCENTRIC = CRS_KIND_PROJECTED + 1;
  public final static int CRS_KIND_GEOGRAPHIC2D = CRS_KIND_GEOCENTRIC + 1;
  public final static int CRS_KIND_VERTICAL = CRS_KIND_GEOGRAPHIC2D + 1;
  public final static int CRS_KIND_ENGINEERING = CRS_KIND_VERTICAL + 1;
  public final static int CRS_KIND_COMPOUND_GEOG = CRS_KIND_ENGINEERING + 1;
  public final static int CRS_KIND_COMPOUND_PROJ = CRS_KIND_COMPOUND_GEOG + 1;
  public final static int CRS_KIND_GEOGRAPHIC3D = CRS_KIND_COMPOUND_PROJ + 1;
  /* Legal CRS kind values */
  public final static String[] CRS_KIND_NAMES = new String[] {
    "PROJECTED", 
    "GEOCENTRIC", 
    "GEOGRAPHIC2D", 
    "VERTICAL",
    "ENGINEERING",
    "COMPOUND GEOGRAPHIC",
    "COMPOUND PROJECTED",
    "GEOGRAPHIC3D"
  };
  /* Navigation objects (bound to SRID components) */
  public final static Vis3dNavigation[] CRS_KIND_DEPENDENT_NAVIGATION = new Vis3dNavigation[] {
    new Vis3dNavigationProjected(),
    new Vis3dNavigationGeocentric(),
    new Vis3dNavigationGeographic2d(),
    new Vis3dNavigationVertical(),
    new Vis3dNavigationEngineering(),
    new Vis3dNavigationCompoundGeographic(),
    new Vis3dNavigationCompoundProjected(),
    new Vis3dNavigationGeographic3d()
  };

  /* ================================
   * Global SRID map, 
   * query structures initialization,
   * static data model SRIDs definition and constructor for static srids
   */

  /** Global map of available SRIDs */
  private static HashMap<Integer, DbSrid> m_srids = new HashMap<Integer, DbSrid>();
  
  /** Null Srid for non existent and/or undefined srids */
  public static final DbSrid  NULL_SRID = new DbSrid();

  /** Query on SDO_COORD_REF_SYS for kind and compound components of an SRID */
  private static final String m_queryStringSrid = 
      "select coord_ref_sys_kind, nvl(CMPD_HORIZ_SRID, -1), nvl(CMPD_VERT_SRID, -1) from sdo_coord_ref_sys where srid = ?";
    /**
     * This prepared statement is shared by all lookups. prepareStatements() must run before any
     * DbSrid(int) is built.
     */
    private static OraclePreparedStatement m_queryStmSrid;
  
  /**
   * Prepare Oracle statement to access SDO_COORD_REF_SYS table for each SRID. 
   */
  public static void prepareStatements() {
    try {
      m_queryStmSrid = 
        (OraclePreparedStatement) Vis3DSchema.getSchema().getConnection().prepareStatement(m_queryStringSrid);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /** NULL SRID for undefined/unknown SRIDs */
  protected DbSrid() {
    // NULL_SRID uses id 0 with the ENGINEERING kind and navigation.
    this.m_srid = 0;
    this.m_crsKind = CRS_KIND_ENGINEERING;
    this.m_horizontalComponent = null;
    this.m_verticalComponent = null;
    this.m_navigation = CRS_KIND_DEPENDENT_NAVIGATION[m_crsKind];
    // NULL_SRID is built during class initialization, so this runs before any call to
    // prepareStatements can assign the statement.
    m_queryStmSrid = null;
  }

  /* ================================
   * Constructor, static initializers and static methods 
   */

  /**
   * Create DbSrid object and set internal attributes
   * @param pSrid spatial reference system identifier
   */
  public DbSrid(int pSrid) {
    this.m_srid = pSrid;
    // -1 means the kind is not yet resolved.
    int crsKind = -1;

    try {
      // The result set is closed before the recursive findSRID calls below, because they
      // re-execute this same statement.
      m_queryStmSrid.setInt(1, m_srid);
      final OracleResultSet rs = (OracleResultSet) m_queryStmSrid.executeQuery();

      if (rs.next()) {
        final String strSrid = rs.getString(1);
        final int horSrid = rs.getInt(2);
        final int verSrid = rs.getInt(3);
        rs.close();

        /* SRIDs without a CRS kind default to ENGINEERING */
        if ( strSrid == null ) {
          // With the kind already set, the lookup loop below is skipped, so a null strSrid is
          // never compared.
          crsKind = CRS_KIND_ENGINEERING;
        }
        
        /* Compound CRS kind depends on Horizontal CRS */
        m_horizontalComponent = (horSrid > -1) ? findSRID(horSrid) : null;
        m_verticalComponent = (verSrid > -1) ? findSRID(verSrid) : null;
        // COMPOUND is not in CRS_KIND_NAMES, so it is resolved here from the horizontal component.
        // PROJECTED gives COMPOUND_PROJ, GEOGRAPHIC2D gives COMPOUND_GEOG, and any other kind is
        // rejected.
        if (strSrid != null && strSrid.equals("COMPOUND")) {
          switch (m_horizontalComponent.m_crsKind) {
            case CRS_KIND_PROJECTED: crsKind = CRS_KIND_COMPOUND_PROJ; break;
            case CRS_KIND_GEOGRAPHIC2D: crsKind = CRS_KIND_COMPOUND_GEOG; break;
            default: throw new RuntimeException("Compound CRS cannot have horizontal CRS of type " + CRS_KIND_NAMES[m_horizontalComponent.m_crsKind]);
          }
        }
        
        /* Any other CRS kind can be validated */
        for (int i = 0; i < CRS_KIND_NAMES.length && crsKind == -1; i++) {
          if (strSrid.equals(CRS_KIND_NAMES[i])) {
            crsKind = i;
          }
        }
        if (crsKind == -1) {
          throw new RuntimeException("SRID kind " + strSrid + " invalid.");
        }
      } else {
        rs.close();
        throw new RuntimeException("SRID " + m_srid + " not found.");
      }
      /* Finally read and assign navigation */
      this.m_crsKind = crsKind;
      this.m_navigation = CRS_KIND_DEPENDENT_NAVIGATION[m_crsKind];
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Search SRID stored in given XML node
   * @param node xml node to be searched
   * @return reference to SRID object
   */
  public static DbSrid findSRID(final Node node) {
    return findSRID(node, "srid");
  }

  /**
   * Search for SRID on xml node identified by given SRID attribute name
   * @param node xml node to search for SRID
   * @param sridAttrName srid attribute name
   * @return reference to SRID object
   */
  public static DbSrid findSRID(final Node node, final String sridAttrName) {
    int srid = 0;
    try {
      // A null node, a missing attribute or a non-integer value all give NULL_SRID.
      srid = Integer.parseInt(node.getAttributes().getNamedItem(sridAttrName).getNodeValue());
    } catch (Exception e) {
      return NULL_SRID;
    }
    return findSRID(srid);
  }

  /**
   * Search for SRID given its ID number. If not found, create it.
   * @param pSrid integer type srid identifier
   * @return reference to SRID object
   */
  public static DbSrid findSRID(final int pSrid) {
    // Caching one instance per id lets callers compare SRIDs with == and !=. The new object is
    // stored only after its constructor succeeds.
    DbSrid srid = m_srids.get(pSrid);
    if (srid == null) {
      srid = new DbSrid(pSrid);
      m_srids.put(pSrid, srid);
    }
    return srid;
  }

  /**
   * Formatted string containing SRID attributes
   * @return SRID string representation
   */
  public String toString() {
    return m_srid + " (" + CRS_KIND_NAMES[m_crsKind] + ")";
  }
}
