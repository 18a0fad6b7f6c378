/*
 * Loads every row of user_sdo_viewframes once, when the class is initialised, parses each
 * definition CLOB as XML and keeps the resulting viewpoints in a map keyed by name. Each viewpoint
 * reads eye, center and up from the XML in SDO coordinates. It converts them through its SRID's
 * navigation object into global Java 3D coordinates and resolves the named scene. display jumps
 * the navigation straight to the viewpoint. The animate methods read the canvas's current SDO pose
 * and hand both poses to the navigation's interpolation. The schema connection and scene manager
 * must be ready before this class is first used, because the map is filled during class
 * initialisation.
 */
package oracle.spatial.sdovis3d.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dJ3dGlobal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dJ3dLocal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dSdo;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dJ3dGlobal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dJ3dLocal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dSdo;
import oracle.spatial.sdovis3d.WrapVis3D;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DbViewpoint {

  /**
   * Global Java 3D pose, created empty and filled by tfmSdoToJ3dGlobalCS in the constructor.
   */
  public final Point3dJ3dGlobal m_eye;
  public final Point3dJ3dGlobal m_center;
  public final Vector3dJ3dGlobal m_up;
  
  /**
   * The same pose exactly as read from the XML, in SDO coordinates; the animate methods pass these
   * as the target pose.
   */
  public final Point3dSdo m_sdoEye;
  public final Point3dSdo m_sdoCenter;
  public final Vector3dSdo m_sdoUp;

  /**
   * SRID found from the ViewPoint3d element; the constructor rejects a scene whose SRID is a
   * different object.
   */
  public final DbSrid m_srid;

  public final DbScene m_scene;

  public final String m_viewpointName;

  @Override
  public String toString() {
    return "Viewframe '" + m_viewpointName + "'";
  }

  /**
   * Parsed XML definition, kept for the object's lifetime after the fields are extracted from it.
   */
  private final XMLDocument m_definition;

  // Reads all viewpoints from the database
  public static final HashMap<String,DbViewpoint> VIEWPOINTS;
  
  static {
    // One viewpoint is built per row; if two rows share a name, the later put replaces the earlier
    // entry in VIEWPOINTS.
    final String queryString = "select\n"+
        "  name,\n"+
        "  definition\n"+
        "from\n"+
        "  user_sdo_viewframes";

    VIEWPOINTS = new HashMap<String,DbViewpoint>();
    try {
      final OracleStatement stmt_viewframelist = (OracleStatement)Vis3DSchema.getSchema().getConnection().createStatement();
      final OracleResultSet ors_viewframelist = (OracleResultSet)
          stmt_viewframelist.executeQuery(queryString);
      while( ors_viewframelist.next()) {
        final String viewframeName = ors_viewframelist.getString(1);
        final CLOB c = ors_viewframelist.getCLOB(2);
        // The CLOB is opened read-only and read as an ASCII stream, which DOMParser parses into
        // the document passed to the constructor.
        c.open(CLOB.MODE_READONLY);
        InputStream is = c.getAsciiStream();
        final DOMParser p = new DOMParser();
        p.parse(is);
        VIEWPOINTS.put(viewframeName, new DbViewpoint(viewframeName, p.getDocument()));
        is.close();
        c.close();
      }
      ors_viewframelist.close();
      stmt_viewframelist.close();
    }
    catch (SQLException e) {
      // Checked failures are rethrown unchecked; thrown from a static initializer, Java wraps them
      // in ExceptionInInitializerError and the class cannot be used afterwards.
      throw new RuntimeException(e);
    }
    catch (XMLParseException e) {
      throw new RuntimeException(e);
    }
    catch (XSLException e) {
      throw new RuntimeException(e);
    }
    catch (SAXException e) {
      throw new RuntimeException(e);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Returns null for a name that had no row, since this is a plain HashMap lookup.
   */
  public static DbViewpoint getViewpoint(String name){
    return DbViewpoint.VIEWPOINTS.get(name);
  }
  
  /**
   * Each XPath lookup expects its element and the x, y and z attributes to exist; a missing one
   * gives a NullPointerException, and a non-numeric value gives a NumberFormatException from
   * parseDouble.
   */
  protected DbViewpoint(String viewpointName, XMLDocument doc)
      throws XSLException {
    m_viewpointName = viewpointName;
    this.m_definition = doc;

    final Node srsNode = ((XMLElement) m_definition.getDocumentElement()).
        selectSingleNode("/ViewFrame3d/ViewPoint3d", null);


    final Node eyeXN= ((XMLElement)m_definition.getDocumentElement()).
        selectSingleNode("/ViewFrame3d/ViewPoint3d/Eye", null);

    final Node eyeXVal=eyeXN.getAttributes().getNamedItem("x");
    final Node eyeYVal=eyeXN.getAttributes().getNamedItem("y");
    final Node eyeZVal=eyeXN.getAttributes().getNamedItem("z");

    final Node centerXN= ((XMLElement) m_definition.getDocumentElement()).
        selectSingleNode("/ViewFrame3d/ViewPoint3d/Center", null);

    final Node centerXVal=centerXN.getAttributes().getNamedItem("x");
    final Node centerYVal=centerXN.getAttributes().getNamedItem("y");
    final Node centerZVal=centerXN.getAttributes().getNamedItem("z");

    final Node upXN= ((XMLElement) m_definition.getDocumentElement()).
        selectSingleNode("/ViewFrame3d/ViewPoint3d/Up", null);

    final Node upXVal=upXN.getAttributes().getNamedItem("x");
    final Node upYVal=upXN.getAttributes().getNamedItem("y");
    final Node upZVal=upXN.getAttributes().getNamedItem("z");

    // Selects the child node of SceneName, whose node value is the scene name text looked up
    // below.
    final Node sceneXN= ((XMLElement) m_definition.getDocumentElement()).
        selectSingleNode("/ViewFrame3d/SceneName/node()", null);

    m_srid = DbSrid.findSRID(srsNode);

    m_eye = new Point3dJ3dGlobal();
    m_center = new Point3dJ3dGlobal();
    m_up = new Vector3dJ3dGlobal();
    
    // eye, center and up as given in SDO coordinates
    m_sdoEye = new Point3dSdo(
        Double.parseDouble(eyeXVal.getNodeValue()),
        Double.parseDouble(eyeYVal.getNodeValue()),
        Double.parseDouble(eyeZVal.getNodeValue())
        );

    m_sdoCenter = new Point3dSdo(
        Double.parseDouble(centerXVal.getNodeValue()),
        Double.parseDouble(centerYVal.getNodeValue()), 
        Double.parseDouble(centerZVal.getNodeValue())
        );
    
    m_sdoUp = new Vector3dSdo(
        Double.parseDouble(upXVal.getNodeValue()),
        Double.parseDouble(upYVal.getNodeValue()),
        Double.parseDouble(upZVal.getNodeValue()) 
        );
    
    // Must run after the three SDO values are parsed, because it writes the converted values into
    // m_eye, m_center and m_up.
    m_srid.m_navigation.tfmSdoToJ3dGlobalCS(
        m_sdoEye, m_sdoCenter, m_sdoUp, m_eye, m_center, m_up);

    m_scene = Vis3DSchema.getSchema().getSceneManager().lookupScene(sceneXN.getNodeValue());

    // Compares by reference, so the scene must hold the very DbSrid instance returned by findSRID.
    if( m_scene.getSRID() != m_srid) {
      throw new RuntimeException("Viewpoint "+m_viewpointName+" (SRID "+m_srid+") refers to scene "+
          m_scene.m_sceneName+" with different SRID "+
          m_scene.getSRID()+".");
    }
    
  }
  /**
   * Moves the view at once through the SRID's navigation, with no interpolation.
   */
  public void display() {
    System.out.println("Display " + toString());
    m_srid.m_navigation.lookAt(this);
  }
  
  /**
   * Returns the point one unit from eye toward center, e.g. eye (0,0,0) and center (3,4,0) give
   * direction (0.6,0.8,0) and result (0.6,0.8,0).
   */
  public Point3dJ3dLocal normalizeJ3dLocalCenter(Point3dJ3dLocal eye, Point3dJ3dLocal center){
    Vector3dJ3dLocal vec = new Vector3dJ3dLocal();
    vec.sub(center, eye);
    vec.normalize();
    Point3dJ3dLocal c = new Point3dJ3dLocal();
    c.add(eye, vec);
    return c;
  }
  
  /**
   * Uses the duration derived from the eye heights in animateFromSdoXToY.
   */
  public void animate(){
    animateFromSdoCurrentToViewpoint(true);
  }
  
  public void animateFromSdoCurrentToViewpoint(boolean animate){
    animateFromSdoCurrentToY(
        this.m_sdoEye, this.m_sdoCenter, this.m_sdoUp, this.m_srid, animate);
  }

  public void animateFromSdoCurrentToViewpoint(long duration, boolean animate){
    animateFromSdoCurrentToY(
        this.m_sdoEye, this.m_sdoCenter, this.m_sdoUp, this.m_srid, duration, animate);
  }

  /**
   * Starts from the canvas's current SDO eye, center and up, read from the global
   * WrapVis3D.WRAPPER, and passes those objects on directly.
   */
  public static void animateFromSdoCurrentToY(
      Point3dSdo newEye, Point3dSdo newCenter, Vector3dSdo newUp, DbSrid srid, boolean animate){
    Point3dSdo currEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
    Point3dSdo currCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
    Vector3dSdo currUp = WrapVis3D.WRAPPER.m_canvas3d.m_upSdoVector;

    animateFromSdoXToY(currEye, currCenter, currUp, newEye, newCenter, newUp, srid, animate);
  }

  public static void animateFromSdoCurrentToY(
      Point3dSdo newEye, Point3dSdo newCenter, Vector3dSdo newUp, DbSrid srid, long duration, boolean animate){
    Point3dSdo currEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
    Point3dSdo currCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
    Vector3dSdo currUp = WrapVis3D.WRAPPER.m_canvas3d.m_upSdoVector;

    animateFromSdoXToY(currEye, currCenter, currUp, newEye, newCenter, newUp, srid, duration, animate);
  }

  public static void animateFromSdoXToY(
      Point3dSdo currEye, Point3dSdo currCenter, Vector3dSdo currUp,
      Point3dSdo newEye, Point3dSdo newCenter, Vector3dSdo newUp, DbSrid srid, boolean animate){
    // factor is the larger eye height divided by the smaller, e.g. heights 1000 and 4000 give
    // factor 4, log2 of 2 and a duration of 3000; equal heights give factor 1 and duration 0.
    double factor=currEye.z>newEye.z ? currEye.z/newEye.z : newEye.z/currEye.z;
    // 1500 time units for each doubling of the height ratio
    final long duration = (int)Math.ceil(Math.log(factor)/Math.log(2)*1500d);
    animateFromSdoXToY(currEye, currCenter, currUp, 
        newEye, newCenter, newUp, srid, duration, animate);
  }
  /**
   * Every animation path ends here; the SRID's navigation interpolates between the two poses over
   * duration, and the flag is passed on unchanged.
   */
  public static void animateFromSdoXToY(
      Point3dSdo currEye, Point3dSdo currCenter, Vector3dSdo currUp,
      Point3dSdo newEye, Point3dSdo newCenter, Vector3dSdo newUp, DbSrid srid,
      long duration, boolean animate){
    
    srid.m_navigation.interpolateSdoAnimation(
        currEye, currCenter, currUp,
        newEye, newCenter, newUp,
        duration, animate);
  }

}
