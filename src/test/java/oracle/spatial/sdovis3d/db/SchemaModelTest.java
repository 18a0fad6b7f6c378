/*
 * Tests the database model of scenes, themes, coordinate systems, foreign keys and theme queries
 * against the VIS sample schema. A single connection opened in connect is installed with
 * Vis3DSchema.setSchema, and the scene manager taken from it is shared by all tests. Expected
 * values come partly from direct SQL on that same connection. Two tests insert rows into metadata
 * tables to reach cases the sample lacks, and the orphan theme test deletes its row again in
 * finally.
 */
package oracle.spatial.sdovis3d.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dSdo;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SchemaModelTest {
  static Connection conn;
  static DbSceneManager mgr;

  @BeforeAll
  static void connect() throws Exception {
    DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
    conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:VIS", "VIS", "vis");
    // The schema must be set before getSceneManager, which reads from it.
    Vis3DSchema.setSchema((OracleConnection) conn);
    mgr = Vis3DSchema.getSchema().getSceneManager();
  }

  /**
   * Collects theme names in iterator order, so the list comparisons below check order as well.
   */
  static List<String> names(Iterator<DbTheme> it) {
    List<String> l = new ArrayList<>();
    it.forEachRemaining(t -> l.add(t.getName()));
    return l;
  }

  static XMLDocument xml(String s) throws Exception {
    DOMParser p = new DOMParser();
    p.parse(new ByteArrayInputStream(s.getBytes("UTF-8")));
    return p.getDocument();
  }

  static List<Object> rows(SdoIterator it) {
    List<Object> l = new ArrayList<>();
    while (it.hasNext())
      l.add(it.next());
    return l;
  }

  static SdoIterator.Sdo3dTuple tuple(Object o) {
    return (SdoIterator.Sdo3dTuple) o;
  }

  /**
   * Sorted, so comparisons ignore the order in which the query returns rows.
   */
  static List<Long> ids(SdoIterator it) {
    List<Long> l = new ArrayList<>();
    for (Object t : rows(it))
      l.add(tuple(t).getId());
    l.sort(null);
    return l;
  }

  @Test
  void sceneManagerReadsScenesThemesAndGeneralizationLinks() throws Exception {
    // Displayed themes come in their scene's order, and pickable themes are a separate list that
    // can hold a theme that is not displayed, as BERLIN_BUILDINGS shows.
    assertEquals(2, mgr.getNumScenes());
    DbScene berlin = mgr.lookupScene("Berlin");
    assertEquals(List.of("BERLIN_LANDMARKS", "BERLIN_STREETS", "BERLIN_TREES", "BERLIN_PARKS", "BERLIN_PLAZAS",
        "BERLIN_FACADES", "BERLIN_POSTERS", "BERLIN_BLOCKS", "BERLIN_TOWERS"), names(berlin.getDisplayedThemes()));
    assertEquals(List.of("BERLIN_LANDMARKS", "BERLIN_BLOCKS", "BERLIN_BUILDINGS"), names(berlin.getPickableThemes()));
    // assertSame shows that findSRID returns one shared instance for a code.
    assertSame(DbSrid.findSRID(4327), berlin.getSRID());
    DbScene utm = mgr.lookupScene("BerlinUTM");
    assertEquals(List.of("UTM_BUILDINGS", "UTM_STREETS"), names(utm.getDisplayedThemes()));
    assertEquals(List.of("UTM_BUILDINGS"), names(utm.getPickableThemes()));
    assertSame(DbSrid.findSRID(32633), utm.getSRID());

    DbTheme buildings = mgr.lookupTheme("BERLIN_BUILDINGS"), blocks = mgr.lookupTheme("BERLIN_BLOCKS");
    // Generalization links go both ways: buildings point up to blocks, blocks point down to
    // buildings, and the detail end has no further detail.
    assertSame(blocks, buildings.m_generalizationTheme);
    assertSame(buildings, blocks.m_detailTheme);
    assertNull(buildings.m_detailTheme);
    ForeignKey fk = buildings.m_generalizationFK;
    // The foreign key prints as (SOURCE:COLUMN > TARGET:COLUMN) and qualifies its tables with the
    // schema.
    assertEquals("(BUILDINGS:BLOCK_ID > BLOCKS:ID) VIS.BUILDINGS VIS.BLOCKS",
        fk + " " + fk.getQualifiedSourceTable() + " " + fk.getQualifiedTargetTable());

    // a generalization theme that does not exist leaves the theme unlinked
    conn.createStatement().execute("insert into user_sdo_3dthemes (name, base_table, theme_column, definition) values ('ORPHAN',"
        + " 'BUILDINGS', 'GEOM', '<Theme3d srid=\"4327\"><LOD><Generalization><TargetTheme>NO_SUCH_THEME</TargetTheme>"
        + "</Generalization></LOD></Theme3d>')");
    try {
      // A fresh DbSceneManager reads the metadata again and so sees the inserted ORPHAN row.
      DbSceneManager withOrphan = new DbSceneManager();
      // The missing target leaves the generalization null and does not disturb the other links.
      assertNull(withOrphan.lookupTheme("ORPHAN").m_generalizationTheme);
      assertEquals("BERLIN_BUILDINGS", withOrphan.lookupTheme("BERLIN_BLOCKS").m_detailTheme.getName());
    } finally {
      conn.createStatement().execute("delete from user_sdo_3dthemes where name = 'ORPHAN'");
    }
  }

  @Test
  void sridKindsCompoundsAndErrors() throws Exception {
    assertEquals(DbSrid.CRS_KIND_GEOGRAPHIC3D, DbSrid.findSRID(4327).m_crsKind);
    assertEquals(DbSrid.CRS_KIND_PROJECTED, DbSrid.findSRID(32633).m_crsKind);
    // The compound code resolves to a projected horizontal part, the same instance as
    // findSRID(27700), and a vertical part.
    DbSrid c = DbSrid.findSRID(7405);
    assertEquals(DbSrid.CRS_KIND_COMPOUND_PROJ, c.m_crsKind);
    assertSame(DbSrid.findSRID(27700), c.m_horizontalComponent);
    assertEquals(DbSrid.CRS_KIND_VERTICAL, c.m_verticalComponent.m_crsKind);
    assertSame(c, DbSrid.findSRID(7405));

    // The four new codes reach cases the sample lacks: a compound on a geographic 2D base, a
    // compound on 4978, an unknown kind and a null kind.
    conn.createStatement().execute("insert into PUBLIC.sdo_coord_ref_sys (srid, coord_ref_sys_kind, cmpd_horiz_srid,"
        + " cmpd_vert_srid, proj4_params) values (900001, 'COMPOUND', 4326, 5701, null),"
        + " (900002, 'COMPOUND', 4978, 5701, null), (900003, 'NONSENSE', null, null, null), (900004, null, null, null, null)");
    DbSrid g = DbSrid.findSRID(900001);
    assertEquals(DbSrid.CRS_KIND_COMPOUND_GEOG, g.m_crsKind);
    assertEquals(DbSrid.CRS_KIND_GEOGRAPHIC2D, g.m_horizontalComponent.m_crsKind);
    // A null kind is taken as engineering.
    assertEquals(DbSrid.CRS_KIND_ENGINEERING, DbSrid.findSRID(900004).m_crsKind);

    // A geocentric horizontal part, an unknown code and an unknown kind each throw, with the cause
    // in the message.
    RuntimeException e = assertThrows(RuntimeException.class, () -> DbSrid.findSRID(900002));
    assertTrue(e.getMessage().contains("horizontal CRS of type GEOCENTRIC"), e.getMessage());
    e = assertThrows(RuntimeException.class, () -> DbSrid.findSRID(123456));
    assertEquals("SRID 123456 not found.", e.getMessage());
    e = assertThrows(RuntimeException.class, () -> DbSrid.findSRID(900003));
    assertTrue(e.getMessage().contains("NONSENSE"), e.getMessage());

    // An element without srid gives NULL_SRID; with one, it resolves like the plain number.
    assertSame(DbSrid.NULL_SRID, DbSrid.findSRID(xml("<Theme3d/>").getDocumentElement()));
    assertSame(DbSrid.findSRID(32633), DbSrid.findSRID(xml("<Theme3d srid=\"32633\"/>").getDocumentElement()));
  }

  @Test
  void sceneViewframeAndAnimationRefuseAnotherSrid() throws Exception {
    Clob clob = conn.createClob();
    // The unknown theme is dropped silently; BERLIN_PARKS has pickable false, so it is displayed
    // but the pickable list stays empty.
    clob.setString(1, "<Scene3d srid=\"4327\"><Theme display=\"true\" pickable=\"true\">NO_SUCH_THEME</Theme>"
        + "<Theme display=\"true\" pickable=\"false\">BERLIN_PARKS</Theme></Scene3d>");
    DbScene ok = new DbScene("Mixed", new CLOB(clob), mgr);
    assertEquals(List.of("BERLIN_PARKS"), names(ok.getDisplayedThemes()));
    assertEquals(List.of(), names(ok.getPickableThemes()));

    Clob bad = conn.createClob();
    bad.setString(1, "<Scene3d srid=\"32633\"><Theme display=\"true\" pickable=\"true\">BERLIN_PARKS</Theme></Scene3d>");
    // A theme whose SRID differs from the scene's makes the whole scene fail.
    RuntimeException e = assertThrows(RuntimeException.class, () -> new DbScene("Bad", new CLOB(bad), mgr));
    assertTrue(e.getMessage().contains("contains theme BERLIN_PARKS with different SRID"), e.getMessage());

    String view = "<ViewPoint3d srid=\"32633\"><Eye x=\"388200\" y=\"5819800\" z=\"3000\"/>"
        + "<Center x=\"388200\" y=\"5819800\" z=\"0\"/><Up x=\"0\" y=\"1\" z=\"0\"/></ViewPoint3d>";
    // A viewframe whose viewpoint SRID differs from its scene's fails on construction.
    e = assertThrows(RuntimeException.class,
        () -> new DbViewpoint("Wrong", xml("<ViewFrame3d><SceneName>Berlin</SceneName>" + view + "</ViewFrame3d>")));
    assertTrue(e.getMessage().contains("refers to scene Berlin with different SRID"), e.getMessage());

    String step = " fadeIn=\"1\" pause=\"1\" fadeOut=\"1\"><Eye x=\"13.35\" y=\"52.5\" z=\"300\"/>"
        + "<Center x=\"13.35\" y=\"52.5\" z=\"0\"/><Up x=\"0\" y=\"1\" z=\"0\"/></ViewPoint3d>";
    // The first viewpoint has no srid and is accepted alongside the second; both become eyes, so
    // m_sdoEye has two entries.
    DbAnimation anim = new DbAnimation("NoSrid",
        xml("<Animation3d><SceneName>Berlin</SceneName><ViewPoint3d" + step + "<ViewPoint3d srid=\"4327\"" + step + "</Animation3d>"));
    assertEquals(2, anim.m_sdoEye.length);
    e = assertThrows(RuntimeException.class, () -> new DbAnimation("Wrong",
        xml("<Animation3d><SceneName>Berlin</SceneName><ViewPoint3d srid=\"32633\"" + step + "</Animation3d>")));
    assertTrue(e.getMessage().contains("refers to scene Berlin with different SRID"), e.getMessage());
  }

  @Test
  void foreignKeyResolvesOrRefuses() {
    // A foreign key is looked up by constraint name and owner, and an unknown name throws with the
    // qualified name in the message.
    ForeignKey fk = new ForeignKey("FACADE_TEX_FK", "VIS");
    assertEquals("(FACADES:TEX_ID > FACADE_TEXTURES:ID) VIS.FACADES VIS.FACADE_TEXTURES",
        fk + " " + fk.getQualifiedSourceTable() + " " + fk.getQualifiedTargetTable());

    RuntimeException e = assertThrows(RuntimeException.class, () -> new ForeignKey("NO_SUCH_FK", "VIS"));
    assertTrue(e.getMessage().startsWith("No result found for foreign key 'VIS.NO_SUCH_FK'"), e.getMessage());
  }

  @Test
  void themeInOtherSridIsTransformedInItsQuery() throws Exception {
    DbTheme streets = mgr.lookupTheme("BERLIN_STREETS");
    // With empty restriction vectors, the query of a theme stored in another SRID wraps its column
    // in sdo_cs.transform to 4327, while a theme needing no change gets none.
    String q = streets.getThemeDataQuery(true, new Vector<>(), new Vector<>(), new Vector<>());
    assertTrue(q.contains("sdo_cs.transform(F.GEOM, 4327) \"GEOM\""), q);
    String same = mgr.lookupTheme("BERLIN_PARKS").getThemeDataQuery(true, new Vector<>(), new Vector<>(), new Vector<>());
    assertFalse(same.contains("transform"), same);

    List<Object> geo = rows(new SdoIteratorFromTheme(streets, true));
    List<Object> utm = rows(new SdoIteratorFromTheme(mgr.lookupTheme("UTM_STREETS"), true));
    // Rows are matched by position, so the test relies on both iterators returning streets in id
    // order; the three rows are all there are.
    ResultSet rs = conn.createStatement().executeQuery("select geom from streets order by id");
    for (int i = 0; i < 3; i++) {
      assertTrue(rs.next());
      JGeometry stored = (JGeometry) rs.getObject(1), g = tuple(geo.get(i)).getGeom(), u = tuple(utm.get(i)).getGeom();
      assertEquals(4326, stored.getSRID());
      assertEquals(4327, g.getSRID());
      // Going from 4326 to 4327 leaves the ordinates equal within 1e-9, while each UTM vertex must
      // fall inside the easting and northing ranges below with z 0.5 unchanged.
      assertArrayEquals(stored.getOrdinatesArray(), g.getOrdinatesArray(), 1e-9);
      assertEquals(32633, u.getSRID());
      double[] o = u.getOrdinatesArray();
      for (int k = 0; k < o.length; k += 3)
        assertTrue(o[k] > 385000 && o[k] < 390000 && o[k + 1] > 5818000 && o[k + 1] < 5822000 && o[k + 2] == 0.5,
            "UTM " + u);
    }
    assertFalse(rs.next());
    assertEquals(3, utm.size());
  }

  @Test
  void themeIteratorWholeWindowAndNearestQueries() throws Exception {
    DbTheme landmarks = mgr.lookupTheme("BERLIN_LANDMARKS");
    // Without a window all three landmarks come back; the small box around 13.350, 52.514 holds
    // only landmark 1, and the box at 2.0, 48.0 holds none.
    assertEquals(List.of(1L, 2L, 3L), ids(new SdoIteratorFromTheme(landmarks, true)));
    JGeometry near = new JGeometry(3003, 4327, new int[] {1, 1003, 3},
        new double[] {13.3500, 52.5140, 0, 13.3505, 52.5150, 100});
    assertEquals(List.of(1L), ids(new SdoIteratorFromTheme(landmarks, near, true)));
    JGeometry far = new JGeometry(3003, 4327, new int[] {1, 1003, 3}, new double[] {2.0, 48.0, 0, 2.1, 48.1, 100});
    assertEquals(List.of(), ids(new SdoIteratorFromTheme(landmarks, far, true)));
    // with the texture images joined, the window is one of two conditions
    JGeometry facadesWindow = new JGeometry(3003, 4327, new int[] {1, 1003, 3},
        new double[] {13.3599, 52.5199, 0, 13.3601, 52.5201, 100});
    List<Long> withImages = new ArrayList<>();
    // The raw result set gives each id in its first column; facades 1, 4 and 5 fall in this
    // window.
    for (ResultSet rs = mgr.lookupTheme("BERLIN_FACADES").getThemeDataResultSet(facadesWindow, false); rs.next(); )
      withImages.add(rs.getLong(1));
    withImages.sort(null);
    assertEquals(List.of(1L, 4L, 5L), withImages);
    // The nearest query from a point returns all three landmarks; ids() sorts them, so their
    // distance order is not checked.
    assertEquals(List.of(1L, 2L, 3L), ids(new SdoIteratorFromTheme(landmarks, new Point3dSdo(13.35, 52.51, 0), true)));
  }

  @Test
  void detailIteratorFollowsGeneralizationForeignKey() throws Exception {
    // Each block's expected detail comes straight from the buildings table by block_id, and each
    // block has two buildings.
    PreparedStatement ps = conn.prepareStatement("select id from buildings where block_id = ? order by id");
    for (Object o : rows(new SdoIteratorFromTheme(mgr.lookupTheme("BERLIN_BLOCKS"), true))) {
      SdoIterator.Sdo3dTuple block = tuple(o);
      assertTrue(block.hasDetail());
      List<Long> expected = new ArrayList<>();
      ps.setLong(1, block.getId());
      for (ResultSet rs = ps.executeQuery(); rs.next(); )
        expected.add(rs.getLong(1));
      assertEquals(2, expected.size());
      SdoIterator detail = block.getDetail();
      // The detail iterator is bound to the buildings theme and yields the same ids.
      assertSame(mgr.lookupTheme("BERLIN_BUILDINGS"), detail.m_theme);
      assertEquals(expected, ids(detail));
    }
    // Themes with no detail link give tuples without detail.
    for (String other : new String[] {"BERLIN_BUILDINGS", "BERLIN_LANDMARKS"})
      for (Object o : rows(new SdoIteratorFromTheme(mgr.lookupTheme(other), true)))
        assertFalse(tuple(o).hasDetail(), other);
  }
}
