/*
 * Loads sample theme rows the way the viewer does, through ClientTheme.loadObject, and checks the
 * Java 3D arrays that come out against the rows' own SDO ordinates, transformed to local
 * coordinates. The checks cover one point vertex per point, one vertex pair per line segment, and
 * triangles whose vertex set and count of non-flat triangles match each polygon, box or solid.
 * They also cover texture pairs per vertex, the rejection of interior rings, and which CRS kinds
 * navigate in longitude and latitude. Every test needs the connection that connect opens first,
 * and points are compared to within one unit per axis.
 */
package oracle.spatial.sdovis3d;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.util.*;

import javax.media.j3d.*;
import javax.vecmath.Color3b;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The geometry pipeline: sample rows through ClientTheme.loadObject to Java 3D geometry arrays. */
class GeometryLoaderTest {

    /**
     * Runs once before all tests: every theme lookup and row load goes through the schema set
     * here, so no test can run without a reachable database.
     */
    @BeforeAll
    static void connect() throws Exception {
        DriverManager.registerDriver(new OracleDriver());
        Vis3DSchema.setSchema((OracleConnection) DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:VIS", "VIS", "vis"));
    }

    static DbTheme theme(String name) { return Vis3DSchema.getSchema().getSceneManager().lookupTheme(name); }

    /** Every row of the theme loaded as the viewer loads it, by id; the shape carries its tuple. */
    static Map<Long, Shape3D> load(String themeName, boolean loadTextures) {
        // Shapes are kept in a TreeMap keyed by row id, so tests fetch a row by its id, as with
        // get(1L), and values() walks them in ascending id order.
        ClientTheme ct = new ClientTheme(theme(themeName), null);
        Map<Long, Shape3D> shapes = new TreeMap<Long, Shape3D>();
        SdoIterator it = new SdoIteratorFromTheme(theme(themeName), true);
        while (it.hasNext()) {
            SdoIterator.Sdo3dTuple t = (SdoIterator.Sdo3dTuple) it.next();
            // The shape is child 0 of the group that loadObject returns; its user data is the
            // tuple, which sdo reads back.
            shapes.put(t.getId(), (Shape3D) ct.loadObject(t, true, loadTextures, null, new HashSet<Vis3dFeatureBG>()).getChild(0));
        }
        return shapes;
    }

    static GeometryArray geom(Shape3D s) { return (GeometryArray) s.getGeometry(); }
    static JGeometry sdo(Shape3D s) { return ((SdoIterator.Sdo3dTuple) s.getUserData()).getGeom(); }
    static double[] ords(Shape3D s) { return sdo(s).getOrdinatesArray(); }

    /** The SDO vertices x,y,z,... in local Java 3D coordinates. */
    static List<double[]> local(double... ords) {
        List<double[]> l = new ArrayList<double[]>();
        // Steps three ordinates at a time and stops once fewer than three remain, so a trailing
        // partial vertex is dropped; every point is transformed with the navigation of SRID 4327.
        for (int j = 0; j + 2 < ords.length; j += 3) {
            double[] p = { ords[j], ords[j + 1], ords[j + 2] };
            DbSrid.findSRID(4327).m_navigation.tfmSdoToJ3dLocalCS(p, 0);
            l.add(p);
        }
        return l;
    }

    static List<double[]> vertices(GeometryArray g) {
        List<double[]> l = new ArrayList<double[]>();
        for (int i = 0; i < g.getVertexCount(); i++) {
            l.add(new double[3]);
            g.getCoordinate(i, l.get(i));
        }
        return l;
    }

    /** Within a metre, as the arrays keep float coordinates; -1 when no point is that near. */
    static int indexOf(List<double[]> points, double[] p) {
        for (int k = 0; k < points.size(); k++)
            if (Math.abs(points.get(k)[0] - p[0]) < 1 && Math.abs(points.get(k)[1] - p[1]) < 1 && Math.abs(points.get(k)[2] - p[2]) < 1) return k;
        return -1;
    }

    static Color3b color(GeometryArray g, int i) { Color3b c = new Color3b(); g.getColor(i, c); return c; }

    /** The eight corners of the box given by min and max corner at o[j..j+5]. */
    static List<double[]> box(double[] o, int j) {
        List<double[]> l = new ArrayList<double[]>();
        for (int c = 0; c < 8; c++)
            l.addAll(local(o[j + (c & 1) * 3], o[j + 1 + (c >> 1 & 1) * 3], o[j + 2 + (c >> 2) * 3]));
        return l;
    }

    /** A triangle array of the given count of triangles with area whose distinct vertices are exactly the expected points. */
    static void assertTriangles(Shape3D s, int triangles, List<double[]> expected) {
        assertInstanceOf(TriangleArray.class, geom(s));
        List<double[]> seen = vertices(geom(s));
        // Both directions are checked, so the shape's vertices and the expected points are the
        // same set within tolerance, whatever their order or repeats.
        for (double[] p : seen) assertTrue(indexOf(expected, p) >= 0, "unexpected vertex in " + sdo(s));
        for (double[] p : expected) assertTrue(indexOf(seen, p) >= 0, "missing vertex in " + sdo(s));
        // n-2 triangles of some area for a ring of n distinct vertices; the repeated closing vertex
        // adds only a flat one
        int withArea = 0;
        // A TriangleArray stores three vertices per triangle; the cross product of two edges is
        // twice the triangle's area in length, so only triangles with more than half a square unit
        // of area are counted.
        for (int t = 0; t < seen.size(); t += 3) {
            javax.vecmath.Vector3d a = new javax.vecmath.Vector3d(), b = new javax.vecmath.Vector3d(), n = new javax.vecmath.Vector3d();
            a.sub(new javax.vecmath.Point3d(seen.get(t + 1)), new javax.vecmath.Point3d(seen.get(t)));
            b.sub(new javax.vecmath.Point3d(seen.get(t + 2)), new javax.vecmath.Point3d(seen.get(t)));
            n.cross(a, b);
            if (n.length() > 1) withArea++;
        }
        assertEquals(triangles, withArea, "triangles of " + sdo(s));
    }

    @Test
    void pointsAndMultipointsGiveOnePointArrayVertexPerPointInDefaultGrey() {
        for (Shape3D s : load("BERLIN_LANDMARKS", false).values()) {
            assertInstanceOf(PointArray.class, geom(s));
            assertEquals(1, geom(s).getVertexCount());
            assertEquals(0, indexOf(local(sdo(s).getPoint()), vertices(geom(s)).get(0)));
        }
        for (Shape3D s : load("BERLIN_TREES", false).values()) {
            assertInstanceOf(PointArray.class, geom(s));
            List<double[]> points = local(ords(s));
            assertEquals(points.size(), geom(s).getVertexCount());
            for (int i = 0; i < points.size(); i++) {
                assertEquals(i, indexOf(points, vertices(geom(s)).get(i)));
                assertEquals(GeometryLoader_3005.defaultPointColor, color(geom(s), i), "no colour column: grey");
            }
        }
    }

    @Test
    void linesGiveOneVertexPairPerSegment() {
        Map<Long, Shape3D> streets = load("BERLIN_STREETS", false);
        assertEquals(3, streets.size());
        for (Shape3D s : streets.values()) {
            List<double[]> line = local(ords(s)), v = vertices(geom(s));
            assertInstanceOf(LineArray.class, geom(s));
            // n vertices make n-1 segments, each stored as its two end points in the line's own
            // order: a line of four vertices gives six array vertices.
            assertEquals(2 * (line.size() - 1), v.size());
            for (int k = 0; k < line.size() - 1; k++) {
                assertEquals(k, indexOf(line, v.get(2 * k)));
                assertEquals(k + 1, indexOf(line, v.get(2 * k + 1)));
            }
        }
    }

    @Test
    void polygonsAreTriangulatedInTheirColumnColour() {
        Map<Long, Shape3D> parks = load("BERLIN_PARKS", false);
        // a hexagon ring, a 1003/3 rectangle by two corners, a triangle
        assertTriangles(parks.get(1L), 4, local(ords(parks.get(1L))));
        double[] r = ords(parks.get(2L));
        // Rectangle corners built from the two given corners r[0..2] and r[3..5], all at the first
        // corner's height r[2]: (x1,y1), (x2,y1), (x2,y2), (x1,y2).
        assertTriangles(parks.get(2L), 2, local(r[0], r[1], r[2], r[3], r[1], r[2], r[3], r[4], r[2], r[0], r[4], r[2]));
        assertTriangles(parks.get(3L), 1, local(ords(parks.get(3L))));
        // Every vertex of every park must carry the colour parsed from its row's colour value.
        for (Shape3D s : parks.values())
            for (int i = 0; i < geom(s).getVertexCount(); i++)
                assertEquals(ClientTheme.parseColor(((SdoIterator.Sdo3dTuple) s.getUserData()).getColor()), color(geom(s), i));
        // two rings of four distinct vertices
        Shape3D plaza = load("BERLIN_PLAZAS", false).get(1L);
        assertTriangles(plaza, 4, local(ords(plaza)));
    }

    @Test
    void solidsGiveTwoTrianglesPerFace() {
        // A box gives six faces of two triangles each, and its distinct vertices are exactly its
        // eight corners.
        for (Shape3D s : load("BERLIN_BLOCKS", false).values())
            assertTriangles(s, 12, box(ords(s), 0));
        Map<Long, Shape3D> buildings = load("BERLIN_BUILDINGS", false);
        // a 1007/1 solid of a 1006 surface of six faces, and a 1008 composite of two boxes
        assertTriangles(buildings.get(1L), 12, local(ords(buildings.get(1L))));
        // The second box's corners start at ordinate 6, right after the first box's six ordinates.
        List<double[]> composite = box(ords(buildings.get(3L)), 0);
        composite.addAll(box(ords(buildings.get(3L)), 6));
        assertTriangles(buildings.get(3L), 24, composite);
        for (Shape3D s : load("BERLIN_TOWERS", false).values()) {
            List<double[]> towers = box(ords(s), 0);
            towers.addAll(box(ords(s), 6));
            assertTriangles(s, 24, towers);
        }
    }

    /** Each vertex carries the texture pair of the ring vertex it stands on. */
    static void assertTexturePairs(Shape3D s, List<double[]> ring, float... pairs) {
        List<double[]> v = vertices(geom(s));
        float[] t = new float[2];
        for (int i = 0; i < v.size(); i++) {
            int k = indexOf(ring, v.get(i));
            // Texture set 0 holds the pair; k is the ring vertex that the shape vertex matches, so
            // its expected pair is pairs[2k] and pairs[2k+1], and an unmatched vertex (k = -1)
            // fails with an index error.
            geom(s).getTextureCoordinate(0, i, t);
            assertArrayEquals(new float[] { pairs[2 * k], pairs[2 * k + 1] }, t, "vertex " + i + " of " + sdo(s));
        }
    }

    @Test
    void texturedPolygonsCarryOneTexturePairPerVertex() {
        Map<Long, Shape3D> facades = load("BERLIN_FACADES", true);
        assertEquals(5, facades.size());
        for (Shape3D s : facades.values()) {
            assertInstanceOf(TriangleArray.class, geom(s));
            assertTrue((geom(s).getVertexFormat() & GeometryArray.TEXTURE_COORDINATE_2) != 0);
            assertEquals(0, geom(s).getVertexFormat() & GeometryArray.COLOR_3, "no vertex colours under a texture");
            assertNotNull(s.getAppearance().getTexture());
        }
        // row 1 gives its pairs; the others get the unit square, the vertical rectangle corner by corner
        assertTexturePairs(facades.get(1L), local(ords(facades.get(1L))), 0, 0, 4, 0, 4, 2, 0, 2);
        assertTexturePairs(facades.get(2L), local(ords(facades.get(2L))), 0, 0, 1, 0, 1, 1, 0, 1);
        assertTexturePairs(facades.get(3L), local(13.3600, 52.5203, 0, 13.3606, 52.5203, 0, 13.3606, 52.5203, 20, 13.3600, 52.5203, 20), 0, 0, 1, 0, 1, 1, 0, 1);

        // a row of the textured theme without a texture: no texture, every vertex at (0,0)
        Shape3D wall = facades.get(2L);
        // Row 2's geometry under id 6, with no data fields and the last four tuple values null.
        SdoIterator.Sdo3dTuple plain = new SdoIterator.Sdo3dTuple(theme("BERLIN_FACADES"), 6L, new String[0], sdo(wall), null, null, null, null);
        Shape3D s = (Shape3D) new ClientTheme(theme("BERLIN_FACADES"), null).loadObject(plain, true, true, null, new HashSet<Vis3dFeatureBG>()).getChild(0);
        assertNull(s.getAppearance().getTexture());
        // Ten zeros give (0,0) as the expected pair for ring vertex indices 0 to 4.
        assertTexturePairs(s, local(ords(wall)), new float[10]);
    }

    @Test
    void anInteriorRingIsNotSupported() {
        // a triangle with a triangular hole
        JGeometry holed = new JGeometry(3003, 4327, new int[] { 1, 1003, 1, 13, 2003, 1 }, new double[] {
                13.30, 52.50, 0, 13.31, 52.50, 0, 13.30, 52.51, 0, 13.30, 52.50, 0,
                13.302, 52.502, 0, 13.302, 52.504, 0, 13.304, 52.502, 0, 13.302, 52.502, 0 });
        // The loader is called directly rather than through ClientTheme; the message must name the
        // unsupported element type.
        RuntimeException e = assertThrows(RuntimeException.class, () -> GeometryLoader_3003.LOADER.loadNode(
                holed, DbSrid.findSRID(4327), new Appearance(), null, null, false, false, false));
        assertTrue(e.getMessage().contains("ElemType 2003"), e.getMessage());
    }

    @Test
    void geographicCrsKindsNavigateOnTheSphereTheOthersOnThePlane() {
        Set<String> lonLat = Set.of("GEOGRAPHIC2D", "GEOGRAPHIC3D", "COMPOUND GEOGRAPHIC");
        // The navigation entries are paired by index with CRS_KIND_NAMES, and each kind must
        // belong to exactly one of the two navigation families, the three geographic kinds being
        // the lon-lat ones.
        assertEquals(8, DbSrid.CRS_KIND_DEPENDENT_NAVIGATION.length);
        for (int i = 0; i < DbSrid.CRS_KIND_NAMES.length; i++) {
            String kind = DbSrid.CRS_KIND_NAMES[i];
            assertEquals(lonLat.contains(kind), DbSrid.CRS_KIND_DEPENDENT_NAVIGATION[i] instanceof Vis3dNavigationLonLat, kind);
            assertEquals(!lonLat.contains(kind), DbSrid.CRS_KIND_DEPENDENT_NAVIGATION[i] instanceof Vis3dNavigationXY, kind);
        }
        assertInstanceOf(Vis3dNavigationLonLat.class, theme("BERLIN_LANDMARKS").getTargetSRID().m_navigation);
        assertInstanceOf(Vis3dNavigationXY.class, theme("UTM_BUILDINGS").getTargetSRID().m_navigation);
    }

    @Test
    void sphericalNavigationConvertsBackToLongitudeLatitudeAndHeight() {
        Vis3dNavigation nav = DbSrid.findSRID(4327).m_navigation;
        // Going to local coordinates and back must return each point to within 1e-6, including
        // longitude 180 and a southern latitude.
        for (double[] p : new double[][] { { 13.35, 52.51, 30 }, { 0, 45, 100 }, { 180, -30, 0 } }) {
            double[] q = p.clone();
            nav.tfmSdoToJ3dLocalCS(q, 0);
            nav.tfmJ3dLocalCSToSdo(q, 0);
            assertArrayEquals(new double[] { p[0], p[1], p[2] }, q, 1e-6);
        }
    }
}
