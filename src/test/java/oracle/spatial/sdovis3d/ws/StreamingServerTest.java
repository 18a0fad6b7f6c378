/*
 * Starts Vis3DStreamingServer in a second JVM on a free port and waits for its startup line. It
 * then runs the viewer sample against it once, for all tests. The tests compare the server's
 * tuples with tuples read straight from the database, and check the server's request log and the
 * viewer's load messages. serverOut, url and the schema set by the viewer run are shared state, so
 * the @BeforeAll setup must finish before any test runs.
 */
package oracle.spatial.sdovis3d.ws;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.ViewerRun;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.SdoIteratorFromTheme;
import oracle.spatial.sdovis3d.db.Vis3DSchema;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StreamingServerTest {
  static final String DB_URL = "jdbc:oracle:thin:@localhost:1521:VIS";
  static Process server;
  /**
   * A StringBuffer, because the reader thread appends to it while test threads read it.
   */
  static final StringBuffer serverOut = new StringBuffer();
  static URL url;

  @BeforeAll
  static void startServer() throws Exception {
    int port;
    // Port 0 lets the system pick a free port; the socket is closed so the server can bind it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    String java = System.getProperty("java.home") + "/bin/java";
    // The child uses the same java and classpath as the tests; stderr is merged so startup errors
    // show in the failure message.
    server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "oracle.spatial.sdovis3d.ws.Vis3DStreamingServer", DB_URL, "VIS", "vis", String.valueOf(port))
        .redirectErrorStream(true).start();
    // Draining the output keeps the child from blocking on a full pipe.
    Thread reader = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
        for (String line; (line = r.readLine()) != null; )
          serverOut.append(line).append('\n');
      } catch (Exception e) {
        // the stream ends when the server is destroyed
      }
    });
    // A daemon thread, so it cannot keep the test JVM alive.
    reader.setDaemon(true);
    reader.start();
    long deadline = System.currentTimeMillis() + 60000;
    while (serverOut.indexOf("Streaming server on") < 0) {
      // Fails at once if the server dies, else after 60 seconds.
      assertTrue(server.isAlive() && System.currentTimeMillis() < deadline, "server did not start:\n" + serverOut);
      Thread.sleep(100);
    }
    url = new URL("http://localhost:" + port + "/");

    // Output capture starts before the viewer runs, and the wait ends when every theme has loaded.
    ViewerRun.captureOutput();
    VisSampleByViewpointViaWs.main(new String[] { DB_URL, "VIS", "vis", "Berlin Overview", url.toString() });
    ViewerRun.waitUntil(() -> ViewerRun.output().contains("All themes loaded:"), 60000);
  }

  @AfterAll
  static void stopServer() throws Exception {
    server.destroy();
    server.waitFor(10, TimeUnit.SECONDS);
  }

  static DbTheme theme(String name) {
    return Vis3DSchema.getSchema().getSceneManager().lookupTheme(name);
  }

  /** Each tuple as one comparable string: id, data, geometry, colour, texture id and coordinates. */
  static List<String> tuples(SdoIterator it) {
    List<String> l = new ArrayList<>();
    while (it.hasNext()) {
      // m_data is read before next(), so each string pairs the tuple with m_data as it stood
      // before the call.
      String[] data = it.m_data;
      SdoIterator.Sdo3dTuple t = (SdoIterator.Sdo3dTuple) it.next();
      l.add(t.getId() + " " + Arrays.toString(data) + " " + t.getGeom() + " " + t.getColor() + " "
          + t.getTextureId() + " " + Arrays.toString(t.getTextureCoords()));
    }
    return l;
  }

  @Test
  void servletStreamGivesTheDatabaseFeatures() {
    DbTheme landmarks = theme("BERLIN_LANDMARKS");
    List<String> fromDb = tuples(new SdoIteratorFromTheme(landmarks, true));
    List<String> fromServlet = tuples(new SdoIteratorFromStreamingServlet(landmarks, url));
    assertEquals(3, fromDb.size());
    assertTrue(fromDb.get(0).startsWith("1 [Victory Column, monument] JGeometry(gtype=3001, srid=4327"), fromDb.get(0));
    assertTrue(fromDb.get(0).contains(" F0C000 "), fromDb.get(0));
    // List equality needs the same tuples in the same order.
    assertEquals(fromDb, fromServlet);
    assertTrue(serverOut.indexOf("Request /?theme=BERLIN_LANDMARKS") >= 0, serverOut.toString());
  }

  @Test
  void viewerReadsEveryDisplayedThemeThroughTheServer() throws Exception {
    var scene = Vis3DSchema.getSchema().getSceneManager().lookupScene("Berlin");
    for (var i = scene.getDisplayedThemes(); i.hasNext(); ) {
      DbTheme theme = i.next();
      // The trailing newline needs an exact name, so one theme name that is a prefix of another
      // cannot match.
      assertTrue(serverOut.indexOf("Request /?theme=" + theme.getName() + "\n") >= 0, theme.getName());
      String after = ViewerRun.output().substring(ViewerRun.output().indexOf("Add " + theme.getName() + " to "));
      // After the "Add NAME to" line, some later line must start with the database's tuple count,
      // e.g. "3 geoms loaded".
      assertTrue(after.matches("(?s)[^\n]*\n([^\n]*\n)*?" + tuples(new SdoIteratorFromTheme(theme, true)).size() + " geoms? loaded.*"), theme.getName());
    }
    assertTrue(ViewerRun.litPixels() > 1000, "features show");
  }
}
