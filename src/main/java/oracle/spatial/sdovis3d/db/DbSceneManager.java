package oracle.spatial.sdovis3d.db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.spatial.util.JDBCUtil;
import oracle.spatial.util.Logger;

/**
 * Utility class to store references to themes and scenes objects.
 *
 */
public class DbSceneManager {

  /** Maps Theme name to DbTheme object */
  private final HashMap<String, DbTheme> m_themes;
  /** Maps Scene name to Scene3d object */
  private final HashMap<String, DbScene> m_scenes;

  /** Logger for this class */
  private final static Logger logger =
    Logger.getLogger("oracle.spatial.sdovis3d.db.DbSceneManager");

  /**
   * Constructor
   */
  public DbSceneManager() {
    // Themes are loaded before scenes, because each DbScene looks up its themes through this
    // manager.
    try {
      this.m_themes = new HashMap<String, DbTheme>();
      final OracleStatement stmt =
        (OracleStatement) Vis3DSchema.getSchema().getConnection().createStatement();
      final OracleResultSet resultset =
        (OracleResultSet) stmt.executeQuery("select user, name from user_sdo_3dthemes");
      while (resultset.next()) {
        final String name = resultset.getString(2);
        // Column 1 is the user and column 2 is the name, so the arguments follow the query's
        // order.
        final DbTheme theme = new DbTheme(name, resultset.getString(1));
        m_themes.put(name, theme);
      }
      resultset.close();
      stmt.close();
      
      // Linking happens in a second pass, after every theme is in the map, so row order does not
      // matter. A theme whose generalization theme does not exist stays unlinked.
      for (DbTheme theme : m_themes.values()) {
    	  if (theme.m_generalizationThemeName != null && this.lookupTheme(theme.m_generalizationThemeName) != null) {
    		  final DbTheme gTheme = this.lookupTheme(theme.m_generalizationThemeName);
    		  theme.m_generalizationTheme = gTheme;
    		  gTheme.m_detailTheme = theme;
    		  System.out.println("Link themes S: " + theme + ", G: " + gTheme);
    	  }
      }
      
    } catch (SQLException sqe) {
      logger.debug("Theme not found");
      throw new RuntimeException(sqe);
    }

    try {
      this.m_scenes = new HashMap<String, DbScene>();
      final OracleStatement stmt =
        (OracleStatement) Vis3DSchema.getSchema().getConnection().createStatement();
      final OracleResultSet resultset =
        (OracleResultSet) stmt.executeQuery("select name, definition from user_sdo_scenes");
      while (resultset.next()) {
        final String name = resultset.getString(1);
        final DbScene scene =
          new DbScene(name, JDBCUtil.safeCastCLOB(resultset, 2), this);
        m_scenes.put(name, scene);
      }
      resultset.close();
      stmt.close();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Get scene objects by name
   * @param name scene name
   * @return Scene3d object with given name
   */
  public DbScene lookupScene(String name) {
    // Returns null for an unknown scene name.
    return m_scenes.get(name);
  }

  /**
   * Get length of scene's hashtable
   * @return number of scenes
   */
  public int getNumScenes() {
    return m_scenes.size();
  }

  /**
   * An iterator of all the scene names
   * @return an iterator of scene names
   */
  public Iterator<String> getSceneNames() {
    return m_scenes.keySet().iterator();
  }

  /**
   * Get theme object by name
   * @param name theme name
   * @return theme with given name
   */
  public DbTheme lookupTheme(final String name) {
    // Returns null for an unknown theme name.
    return m_themes.get(name);
  }

  /**
   * Return formatted string containing list of scenes
   * @return string representation
   */
  public String toString() {
    return m_scenes.values().toString();
  }
}
