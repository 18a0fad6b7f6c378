/*
 * Loads every row of user_sdo_animations once, when the class is first used, and parses each
 * definition CLOB into an XML document. It then builds one DbAnimation per row and stores it in
 * the static ANIMATIONS map under its name. The constructor finds the named scene through the
 * schema's scene manager and takes the SRID from that scene. It reads each ViewPoint3d into
 * parallel per-step arrays of SDO coordinates and timings, and converts the coordinates into J3D
 * global ones. animate() then plays the steps in document order through DbViewpoint, so the schema
 * connection and all scenes must be available before first use.
 */
package oracle.spatial.sdovis3d.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.spatial.sdovis3d.Vis3dNavigation;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Internal data model class to represent a database object or an XML file containing 3D camera events
 * over time.
 *
 * <p>Sample XML:
 * <pre>
 *&lt;?xml version="1.0" standalone="yes" ?&gt;
 *&lt;Animation3d version="1.0"&gt;
 *
 *&lt;SceneName&gt;s_005&lt;/SceneName&gt;
 *
 *&lt;!-- ================================ --&gt;
 * &lt;ViewPoint3d srid="8265" fadeIn="2000" pause="3000" fadeOut="100"&gt;
 *   &lt;Eye          x="-129.8868240522139700" y="48.4300794644346400" z="314"  /&gt;
 *   &lt;Center       x="-129.8868240522139700" y="48.4300794644346400" z="245"  /&gt;
 *   &lt;Up           x="0"                     y="1"                   z="0"    /&gt;
 * &lt;/ViewPoint3d&gt;
 *
 *&lt;!-- ================================ --&gt;
 * &lt;ViewPoint3d srid="8265" fadeIn="2000" pause="3000" fadeOut="100"&gt;
 *   &lt;Eye          x="-129.8868240522139700" y="48.4300794644346400" z="3"   /&gt;
 *   &lt;Center       x="-129.8868240522139700" y="48.4300794644346400" z="10"  /&gt;
 *   &lt;Up           x="0"                     y="1"                   z="0"   /&gt;
 * &lt;/ViewPoint3d&gt;
 *
 *&lt;/Animation3d&gt;
 * </pre>
 */
public class DbAnimation {
  private final XMLDocument   m_definition;
  public  final DbScene       m_scene         ;
  /**
   * These arrays are indexed by viewpoint step and all have the same length, so index i in each of
   * them describes the same ViewPoint3d element.
   */
  public  final Vis3dNavigation.Point3dJ3dGlobal  m_j3dGlobalEye[];
  public  final Vis3dNavigation.Point3dJ3dGlobal  m_j3dGlobalCenter[];
  public  final Vis3dNavigation.Point3dSdo        m_sdoEye[];
  public  final Vis3dNavigation.Point3dSdo        m_sdoCenter[];
  public  final Vis3dNavigation.Vector3dJ3dGlobal m_j3dGlobalUp[];
  public  final Vis3dNavigation.Vector3dSdo       m_sdoUp[];
  /**
   * The SRID comes from the scene and not from the XML, and any srid attribute on a viewpoint must
   * resolve to this same object.
   */
  public  final DbSrid        m_srid;
  public  final String        m_animationName ;
  /**
   * Timings are parsed from the fadeIn, pause and fadeOut attributes and are used as milliseconds
   * by animate().
   */
  public  final long[]        m_fadeInMillis;
  public  final long[]        m_pauseMillis;
  public  final long[]        m_fadeOutMillis;

  /** Global animation cache   */
  public static final HashMap<String, DbAnimation> ANIMATIONS;
  static {
    // Any SQL, IO or XML failure here is rethrown as a RuntimeException, which makes the class
    // initialization itself fail.
    String queryString =
        "select\n" +
        "  name,\n" +
        "  definition\n" +
        "from\n" +
        "  user_sdo_animations";
    ANIMATIONS = new HashMap<String, DbAnimation>();
    try {
      final OracleStatement stmt = (OracleStatement) Vis3DSchema.getSchema().getConnection().createStatement();
      final OracleResultSet resultset = (OracleResultSet) stmt.executeQuery(queryString);
      while (resultset.next()) {
        final String name = resultset.getString(1);
        final CLOB clob = resultset.getCLOB(2);
        // The CLOB is opened read-only and its ASCII stream is parsed directly, so the stream and
        // CLOB are closed only after the DbAnimation has been built.
        clob.open(CLOB.MODE_READONLY);
        final InputStream is = clob.getAsciiStream();
        final DOMParser domParser = new DOMParser();
        domParser.parse(is);
        // If a name appears on more than one row, the later row replaces the earlier entry in the
        // map.
        ANIMATIONS.put(name, new DbAnimation(name, domParser.getDocument()));
        is.close(); clob.close();
      }
      resultset.close();
      stmt.close();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    } catch (XMLParseException e) {
      throw new RuntimeException(e);
    } catch (XSLException e) {
      throw new RuntimeException(e);
    } catch (SAXException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Find database cached animation by name.
   * @param animationName named to look for
   * @return cached db animation
   */
  public static DbAnimation getAnimation(String animationName) {
    // Returns null for a name with no row in user_sdo_animations.
    return ANIMATIONS.get(animationName);
  }

  /**
   * Construct animation from xml document.
   * @param animationName   name of animation
   * @param definition      xml document from which animation is built
   */
  protected DbAnimation(String animationName, XMLDocument definition) throws XSLException {
    m_animationName = animationName;
    m_definition = definition;

    /*
     * Scene 3d
     */
    final Node sceneAnimationNode = ((XMLElement) m_definition .getDocumentElement()).selectSingleNode("/Animation3d/SceneName/node()", null);
    m_scene = Vis3DSchema.getSchema().getSceneManager().lookupScene(sceneAnimationNode.getNodeValue());
    m_srid = m_scene.getSRID();

    /*
     * Viewpoints
     */
    final NodeList nlist = ((XMLElement) m_definition .getDocumentElement()).selectNodes("/Animation3d/ViewPoint3d", null);
    final int numSteps = nlist.getLength();

    m_j3dGlobalEye      = new Vis3dNavigation.Point3dJ3dGlobal[numSteps];
    m_j3dGlobalCenter   = new Vis3dNavigation.Point3dJ3dGlobal[numSteps];
    m_j3dGlobalUp       = new Vis3dNavigation.Vector3dJ3dGlobal[numSteps];
    m_sdoEye            = new Vis3dNavigation.Point3dSdo[numSteps];
    m_sdoCenter         = new Vis3dNavigation.Point3dSdo[numSteps];
    m_sdoUp             = new Vis3dNavigation.Vector3dSdo[numSteps];
    m_fadeInMillis      = new long[numSteps];
    m_pauseMillis       = new long[numSteps];
    m_fadeOutMillis     = new long[numSteps];

    for (int i = 0; i < numSteps; i++) {
      final Node viewPoint3d = nlist.item(i);
      // Eye, Center and Up are looked up relative to the current viewpoint. A missing element or
      // attribute causes a NullPointerException, and a non-numeric value causes a
      // NumberFormatException.
      final Node sdoEye = ((XMLElement) viewPoint3d).selectSingleNode("Eye", null);
      final Node xEye = sdoEye.getAttributes().getNamedItem("x");
      final Node yEye = sdoEye.getAttributes().getNamedItem("y");
      final Node zEye = sdoEye.getAttributes().getNamedItem("z");

      final Node sdoCenter = ((XMLElement) viewPoint3d).selectSingleNode("Center", null);
      final Node xCenter = sdoCenter.getAttributes().getNamedItem("x");
      final Node yCenter = sdoCenter.getAttributes().getNamedItem("y");
      final Node zCenter = sdoCenter.getAttributes().getNamedItem("z");

      final Node sdoUp = ((XMLElement) viewPoint3d).selectSingleNode("Up", null);
      final Node xUp = sdoUp.getAttributes().getNamedItem("x");
      final Node yUp = sdoUp.getAttributes().getNamedItem("y");
      final Node zUp = sdoUp.getAttributes().getNamedItem("z");
      
      // srid is optional on a viewpoint, but fadeIn, pause and fadeOut are required, because they
      // are parsed without a null check.
      final Node aSrid = viewPoint3d.getAttributes().getNamedItem("srid");

      final Node aFadeIn = viewPoint3d.getAttributes().getNamedItem("fadeIn");
      final Node aPause = viewPoint3d.getAttributes().getNamedItem("pause");
      final Node aFadeOut = viewPoint3d.getAttributes().getNamedItem("fadeOut");
      
      m_fadeInMillis[i] = Long.parseLong(aFadeIn.getNodeValue());
      m_pauseMillis[i] = Long.parseLong(aPause.getNodeValue());
      m_fadeOutMillis[i] = Long.parseLong(aFadeOut.getNodeValue());

      /* Check SRID */
      if (aSrid != null) {
        final DbSrid srid = DbSrid.findSRID(viewPoint3d);
        // A reference comparison is enough because findSRID caches one DbSrid per id. An
        // unparsable srid attribute yields NULL_SRID, which fails this check unless the scene also
        // uses NULL_SRID.
        if ( srid != m_srid ) {
          throw new RuntimeException("Animation " + this.m_animationName + " (SRID " + srid + ") refers to scene " + m_scene.m_sceneName + " with different SRID " + m_srid + ".");
        }
      }

      // The J3D objects start empty and are filled in by tfmSdoToJ3dGlobalCS as output parameters.
      // The conversion it applies depends on the navigation object for the scene's CRS kind.
      m_j3dGlobalEye[i] = new Vis3dNavigation.Point3dJ3dGlobal();
      m_j3dGlobalCenter[i] = new Vis3dNavigation.Point3dJ3dGlobal();
      m_j3dGlobalUp[i] = new Vis3dNavigation.Vector3dJ3dGlobal();
      m_sdoEye[i] = new Vis3dNavigation.Point3dSdo   (Double.parseDouble(xEye.getNodeValue()   ), Double.parseDouble(yEye.getNodeValue()   ), Double.parseDouble(zEye.getNodeValue()   ));
      m_sdoCenter[i] = new Vis3dNavigation.Point3dSdo(Double.parseDouble(xCenter.getNodeValue()), Double.parseDouble(yCenter.getNodeValue()), Double.parseDouble(zCenter.getNodeValue()));
      m_sdoUp[i] = new Vis3dNavigation.Vector3dSdo   (Double.parseDouble(xUp.getNodeValue()    ), Double.parseDouble(yUp.getNodeValue()    ), Double.parseDouble(zUp.getNodeValue()    ));

      m_srid.m_navigation.tfmSdoToJ3dGlobalCS(
          /*Eye*/ m_sdoEye[i], /*Center*/ m_sdoCenter[i], /*Up*/ m_sdoUp[i],
          /*Eye*/ m_j3dGlobalEye[i], /*Center*/ m_j3dGlobalCenter[i], /*Up*/ m_j3dGlobalUp[i] );
    }
  }

  /**
   * Print which animation is displayed.
   */
  public void display() {
    System.out.println("Display " + this.toString());
  }

  /**
   * Animate 3d model's camera.
   */
  public void animate() {
    // Step 0 moves from the current camera, and each later step moves from the previous viewpoint.
    // Each duration is a base time plus that step's fadeIn: the base is 1000 for the first step,
    // and after that the previous step's fadeOut. With the sample XML, step 0 takes 1000+2000=3000
    // ms and step 1 takes 100+2000=2100 ms.
    long currentFadeTime = 1000;
    for (int i = 0; i < m_j3dGlobalEye.length; i++) {
      if (i == 0) {
        DbViewpoint.animateFromSdoCurrentToY(m_sdoEye[i], m_sdoCenter[i], m_sdoUp[i], m_srid, currentFadeTime + m_fadeInMillis[i], false);
      } else {
        DbViewpoint.animateFromSdoXToY(m_sdoEye[i - 1], m_sdoCenter[i - 1], m_sdoUp[i - 1], m_sdoEye[i], m_sdoCenter[i], m_sdoUp[i], m_srid, currentFadeTime + m_fadeInMillis[i], false);
      }
      currentFadeTime = m_fadeOutMillis[i];
      // A fadeOut of zero or less falls back to the 1000 ms base, so the next transition is never
      // given only its fadeIn time.
      if (currentFadeTime <= 0) {
        currentFadeTime = 1000;
      }
    }
  }

  /**
   * Return string representation of this object.
   * @return string representation
   */
  @Override
  public String toString() {
    return "Animation '" + m_animationName + "'";
  }
}
