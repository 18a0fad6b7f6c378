// Stand-in for the streaming servlet: answers ?theme=NAME with that theme's features in
// Vis3DSerializer's stream format, on localhost only.
package oracle.spatial.sdovis3d.ws;

import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.DriverManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.sdovis3d.Vis3DSerializer;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.SdoIteratorFromTheme;
import oracle.spatial.sdovis3d.db.Vis3DSchema;

public class Vis3DStreamingServer
{
  /** Arguments: JDBC URL, user, password, port. */
  public static void main(String[] args) throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    Vis3DSchema.setSchema((OracleConnection) DriverManager.getConnection(args[0], args[1], args[2]));
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[3])), 0);
    server.createContext("/", Vis3DStreamingServer::streamTheme);
    server.start();
    System.out.println("Streaming server on http://localhost:" + server.getAddress().getPort() + "/");
  }

  private static void streamTheme(HttpExchange exchange) throws java.io.IOException
  {
    String query = exchange.getRequestURI().getRawQuery();
    String themeName = query == null || !query.startsWith("theme=") ? null : URLDecoder.decode(query.substring(6), "UTF-8");
    DbTheme theme = themeName == null ? null : Vis3DSchema.getSchema().getSceneManager().lookupTheme(themeName);
    System.out.println("Request " + exchange.getRequestURI() + (theme == null ? ": no such theme" : ""));
    if (theme == null)
    {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    exchange.sendResponseHeaders(200, 0);
    ObjectOutputStream os = new ObjectOutputStream(exchange.getResponseBody());
    Vis3DSerializer.streamSdo3d(new SdoIteratorFromTheme(theme, true), os);
    os.close();
  }
}
