// Stand-in for the vendor's JDBC driver: serves jdbc:oracle: URLs from a local in-memory H2 database.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Host and port of the URL are never dialled: its database name (jdbc:oracle:thin:@host:port:NAME
 * or jdbc:oracle:thin:@//host:port/NAME) names an H2 in-memory database, created on the first
 * connection of the process with dictionary.sql and, when present, the classpath script
 * /sample/NAME.sql, both run as H2 admin. Connections then log in to H2 as the given user, in the
 * user's schema, with PUBLIC on the search path.
 */
public class OracleDriver implements Driver {
  private static final String URL_PREFIX = "jdbc:oracle:";
  private static final Set<String> CREATED_DATABASES = new HashSet<String>();

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    String address = url.substring(url.indexOf('@') + 1);
    String name = address.substring(Math.max(address.lastIndexOf(':'), address.lastIndexOf('/')) + 1);
    String h2Url = "jdbc:h2:mem:" + name;
    createDatabase(name, h2Url);

    String user = info.getProperty("user").toUpperCase();
    Properties h2Info = new Properties();
    h2Info.setProperty("user", user);
    h2Info.setProperty("password", info.getProperty("password"));
    // H2 settings applied when the session opens: SET SCHEMA and SET SCHEMA_SEARCH_PATH
    h2Info.setProperty("SCHEMA", user);
    h2Info.setProperty("SCHEMA_SEARCH_PATH", user + ",PUBLIC");
    return (Connection) OracleProxy.wrap(new org.h2.Driver().connect(h2Url, h2Info));
  }

  /** Once per process and database: runs the dictionary and the sample script as H2 admin. */
  private static synchronized void createDatabase(String name, String h2Url) throws SQLException {
    if (!CREATED_DATABASES.add(name))
      return;
    Properties adminInfo = new Properties();
    adminInfo.setProperty("user", "SA");
    adminInfo.setProperty("password", UUID.randomUUID().toString());
    // PUBLIC stays visible when a script sets the schema of a user
    adminInfo.setProperty("SCHEMA_SEARCH_PATH", "PUBLIC");
    // the database settings: a non-admin user may not repeat them when connecting
    try (Connection admin = new org.h2.Driver().connect(h2Url + ";MODE=Oracle;DB_CLOSE_DELAY=-1", adminInfo)) {
      runScript(admin, "classpath:/oracle/jdbc/driver/dictionary.sql");
      if (OracleDriver.class.getResource("/sample/" + name + ".sql") != null)
        runScript(admin, "classpath:/sample/" + name + ".sql");
    }
  }

  private static void runScript(Connection conn, String resource) throws SQLException {
    try (PreparedStatement stmt = conn.prepareStatement("runscript from ?")) {
      stmt.setString(1, resource);
      stmt.execute();
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(URL_PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
