/*
 * Puts a 2 by 2 PNG for facade texture 2 into the disk cache before connecting, then loads the
 * facade theme and streams its textures. Texture 2 is expected to come from that file without a
 * server request, while texture 1 is still loaded from the server.
 */
package oracle.spatial.sdovis3d.db;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.DriverManager;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.j3d.Texture;

import oracle.jdbc.OracleConnection;
import oracle.spatial.sdovis3d.ViewerRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The disk cache is read when SharedDbTextures is initialized, so this needs a JVM of its own. */
class SharedDbTexturesCacheTest {

  @BeforeAll
  static void setUp() throws Exception {
    SharedDbTexturesTest.deleteCache();
    File folder = new File(SharedDbTexturesTest.CACHE, "VIS.FACADE_TEXTURES");
    assertTrue(folder.mkdirs());
    BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    // The single red pixel at (1, 1) marks the file, so an image from the database cannot be
    // mistaken for it.
    img.setRGB(1, 1, 0xFF0000);
    ImageIO.write(img, "PNG", new File(folder, "2.png"));
    DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
    Vis3DSchema.setSchema((OracleConnection) DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:VIS", "VIS", "vis"));
  }

  @AfterAll
  static void tearDown() throws Exception {
    SharedDbTexturesTest.deleteCache();
  }

  @Test
  void cachedTextureIsUsedAtOnceWithoutRequest() throws Exception {
    ViewerRun.captureOutput();
    List<Object[]> loaded = SharedDbTexturesTest.load("BERLIN_FACADES");
    SharedDbTextures.streamTextures();
    String log = ViewerRun.output();
    Texture cached = null;
    for (Object[] e : loaded) {
      if (SharedDbTexturesTest.textureId(e) != 2)
        continue;
      Texture t = SharedDbTexturesTest.texture(e);
      assertEquals(2, t.getImage(0).getWidth());
      // & 0xFFFFFF drops the alpha byte that getRGB returns; every tuple with texture id 2 must
      // share one Texture object.
      assertEquals(0xFF0000, SharedDbTexturesTest.image(t).getRGB(1, 1) & 0xFFFFFF);
      assertTrue(cached == null || cached == t);
      cached = t;
    }
    assertNotNull(cached);
    // The log shows which textures were requested: none for id 2 and one for id 1.
    assertFalse(log.contains("Load texture VIS.FACADE_TEXTURES:2 from server."), log);
    assertTrue(log.contains("Load texture VIS.FACADE_TEXTURES:1 from server."), log);
  }
}
