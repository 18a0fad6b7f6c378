package oracle.spatial.sdovis3d.db;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;

import oracle.spatial.util.Logger;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* ================================ */
/**
 * Internal data model class to represent a database object or an XML file describing a 3D scene in Oracle Database.
 *
 * <p>Sample XML:
 * <pre>
 *&lt;?xml version="1.0" standalone="yes" ?&gt;
 *&lt;Scene3d version="1.0"&gt;
 * &lt;Comment&gt;THIS IS A SAMPLE OF ONE OF THE SCENES WE COULD CREATE TO DISPLAY 3D MODELS&lt;/Comment&gt;
 *
 *   &lt;Style&gt;
 *      &lt;!-- Z AXIS --&gt;
 *      &lt;Transform3d&gt;
 *       &lt;Scale x="1" y="1" z="1" /&gt;
 *       &lt;Translate x="0" y="0" z="0" /&gt;
 *      &lt;/Transform3d&gt;
 *      &lt;Rotate3d axis="Z" angle="0.0" /&gt;
 *      &lt;Transform3d&gt;
 *       &lt;Scale x="0" y="1" z="0" /&gt;
 *       &lt;Translate x="-0.5" y="0" z="-0.5" /&gt;
 *      &lt;/Transform3d&gt;
 *   &lt;/Style&gt;
 *
 *   &lt;Theme display="true"  pickable="true"  srid="4326" &gt;F100K&lt;/Theme&gt;
 *   &lt;Theme display="true"  pickable="true"  srid="4326" &gt;F64K&lt;/Theme&gt;
 *   &lt;Theme display="false" pickable="true"  srid="4326" &gt;F32K&lt;/Theme&gt;
 *
 *   &lt;Theme display="true"  pickable="false" srid="4326" &gt;Parks&lt;/Theme&gt;
 *   &lt;Theme display="false" pickable="false" srid="4326" &gt;Counties&lt;/Theme&gt;
 *
 *&lt;/Scene3d&gt;
 *
 * </pre>
 */
public class DbScene {
  /** Scene name   */
  public final String m_sceneName;
  
  /** Displayed themes   */
  private final Vector<DbTheme>  m_displayedThemes;
  
  /** Pickable themes   */
  private final Vector<DbTheme>  m_pickableThemes;
  
  /** XML Document from which scene is constructed   */
  private final XMLDocument m_definition;

  /** Scene Rendering Style Information   */
  private final Style       m_style;

  /** Scene's CRS id   */
  private final DbSrid      m_srid;

  /** Menu associated to this scene */
  public  final JMenu       m_sceneSubMenuUnderFeatureMenu;
  
  /** Class specific logger */
  private static Logger logger = Logger.getLogger("oracle.spatial.sdovis3d.db.DbScene");

  /* --------------------------------
   * Constructors 
   */

  /**
   * Constructs a DB scene with name @pSceneName and definition @pClob assiciated. Validates CRS id of all
   * themes referred to by our scene. Fires exception if validation has failed.
   * @param pSceneName scene name
   * @param pClob db three dimensional scene definition
   * @param pSceneManager scene manager used to look up the scene's themes
   */
  protected DbScene(final String pSceneName, final CLOB pClob, final DbSceneManager pSceneManager) {
    // Themes must already be loaded in pSceneManager, because they are looked up by name during
    // construction.
    m_sceneName = pSceneName;
    m_displayedThemes = new Vector<DbTheme>();
    m_pickableThemes = new Vector<DbTheme>();

    // No style is parsed, so getStyle() always returns null.
    m_style = null;
    m_sceneSubMenuUnderFeatureMenu = new JMenu(pSceneName);
    
    try {
      // The CLOB is read fully and closed before any XPath query runs on the document.
      pClob.open(CLOB.MODE_READONLY);
      final InputStream is = pClob.getAsciiStream();
      final DOMParser domParser = new DOMParser();
      domParser.parse(is);
      m_definition = domParser.getDocument();
      is.close(); pClob.close();

      /* Get three dimensional scene's SRID */
      m_srid = DbSrid.findSRID( ((XMLElement)m_definition.getDocumentElement()).selectSingleNode("/Scene3d", null) );
      logger.info("Scene srid (" + m_sceneName + "): " + m_srid );
      
      /* Parse renderable themes */
      loadThemes( 
          ((XMLElement)m_definition.getDocumentElement()).selectNodes("/Scene3d/Theme[@display=\"true\"]/text()", null),
          m_displayedThemes, pSceneManager
      );

      /* Parse pickable themes */
      loadThemes( 
          ((XMLElement)m_definition.getDocumentElement()).selectNodes("/Scene3d/Theme[@pickable=\"true\"]/text()", null),
          m_pickableThemes, pSceneManager
      );
    } catch (Exception e) {
      // Any parse, SQL or SRID-mismatch failure aborts building the scene.
      throw new RuntimeException(e);
    }
  }

  /**
   * Look up the themes named in the node list and add them to the given vector.
   * @param nlist list of nodes to parse Themes from
   * @param pThemes themes to be built
   * @param pSceneManager scene manager class containing themes list
   */
  private void loadThemes(final NodeList nlist, Vector pThemes, final DbSceneManager pSceneManager) {
    // Unknown theme names are logged and skipped. A theme whose target SRID differs from the
    // scene's aborts the scene. The comparison is by identity, which relies on the DbSrid cache.
    for (int i = 0; i < nlist.getLength(); i++) {
      final Node node = nlist.item(i);
      final String themeName = node.getNodeValue();
      final DbTheme theme = pSceneManager.lookupTheme(themeName);
      if (theme != null) {
        if (theme.getTargetSRID() != m_srid) {
          throw new RuntimeException("Scene " + m_sceneName + " (SRID " + m_srid + ") contains theme " + theme.getName() + " with different SRID " + theme.getTargetSRID() + ".");
        }
        pThemes.add(theme);
      } else {
        logger.error("Theme " + themeName + " could not be found - will be skipped.");
      }
    }
  }

  /* ================================
   * Public methods 
   */

  /* Global rendering style information                                   */
  public Style getStyle() {
    return m_style;
  }

  /* Return iterator showing themes to be rendered                        */
  public Iterator<DbTheme> getDisplayedThemes() {
    return m_displayedThemes.iterator();
  }

  /* Return iterator showing pickable themes                              */
  public Iterator<DbTheme> getPickableThemes() {
    return m_pickableThemes.iterator();
  }

  /* Formatted string representation                                      */
  public String toString() {
    return m_sceneName + " " + m_displayedThemes.toString();
  }

  /* Scene SRID                                                           */
  public DbSrid getSRID() {
    return m_srid;
  }
}
