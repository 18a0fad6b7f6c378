/*
 * Holds the one process-wide schema: the first setSchema call binds it to a connection, prepares
 * the DbSrid, DbTheme and ForeignKey statements and creates the scene manager; later calls must
 * pass the same connection.
 */
package oracle.spatial.sdovis3d.db;

import oracle.jdbc.OracleConnection;

public class Vis3DSchema {
  private static Vis3DSchema SCHEMA = null;

  private final DbSceneManager m_sceneManager;
  private final OracleConnection m_conn;

  public static Vis3DSchema getSchema() { return SCHEMA; }
  public OracleConnection getConnection() { return m_conn; }
  public DbSceneManager getSceneManager() { return m_sceneManager; }

  public static void setSchema(OracleConnection conn) {
    if (SCHEMA==null) { SCHEMA = new Vis3DSchema(conn); } else {
      if (SCHEMA.m_conn!=conn) { throw new RuntimeException("Cannot change schema, once it has been set."); }
    }
  }

  protected Vis3DSchema(OracleConnection conn) {
    m_conn = conn;
    // Set before the statements and scene manager are created, so code they run already finds this
    // instance through getSchema().
    SCHEMA = this;
    prepareStatements();
    m_sceneManager = new DbSceneManager();
  }

  private void prepareStatements() {
    DbSrid.prepareStatements();
    DbTheme.prepareStatements();
    ForeignKey.prepareStatements();
  }

}
