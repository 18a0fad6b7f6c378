/*
 * Loads the textured facade and poster themes through ClientTheme and checks that every shape
 * first shares one default texture and, after SharedDbTextures.streamTextures, gets its real
 * image. BLOB images are also written as PNG files under TextureCache, while URL images are read
 * from their files without any cache copy. The cache is deleted before and after the class, so
 * each run starts empty.
 */
package oracle.spatial.sdovis3d.db;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.media.j3d.Appearance;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;

import oracle.jdbc.OracleConnection;
import oracle.spatial.sdovis3d.ClientTheme;
import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.Vis3DConfig;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SharedDbTexturesTest {
  static final File CACHE = new File("TextureCache");
  static Connection conn;

  static void deleteCache() throws Exception {
    if (CACHE.exists())
      try (Stream<Path> s = Files.walk(CACHE.toPath())) {
        // Reverse order puts each file before its directory, since a directory can be deleted only
        // once it is empty.
        s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
  }

  @BeforeAll
  static void setUp() throws Exception {
    deleteCache();
    DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
    conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:VIS", "VIS", "vis");
    Vis3DSchema.setSchema((OracleConnection) conn);
  }

  @AfterAll
  static void tearDown() throws Exception {
    deleteCache();
  }

  /** Loads every tuple of the theme with textures on; each entry is {tuple, appearance}. */
  static List<Object[]> load(String themeName) {
    DbTheme theme = Vis3DSchema.getSchema().getSceneManager().lookupTheme(themeName);
    // Each tuple is loaded with textures on, and the Appearance of the first child Shape3D is kept
    // so that its Texture can be read before and after streaming.
    ClientTheme client = new ClientTheme(theme, null);
    List<Object[]> loaded = new ArrayList<>();
    SdoIterator it = new SdoIteratorFromTheme(theme, true);
    while (it.hasNext()) {
      SdoIterator.Sdo3dTuple tuple = (SdoIterator.Sdo3dTuple) it.next();
      Shape3D shape = (Shape3D) client.loadObject(tuple, true, true, null, new HashSet<>()).getChild(0);
      loaded.add(new Object[] {tuple, shape.getAppearance()});
    }
    return loaded;
  }

  static Texture texture(Object[] entry) {
    return ((Appearance) entry[1]).getTexture();
  }

  static BufferedImage image(Texture t) {
    return ((ImageComponent2D) t.getImage(0)).getImage();
  }

  static long textureId(Object[] entry) {
    return ((SdoIterator.Sdo3dTuple) entry[0]).getTextureId();
  }

  static void assertSameImage(BufferedImage expected, BufferedImage actual) {
    assertEquals(expected.getWidth(), actual.getWidth());
    assertEquals(expected.getHeight(), actual.getHeight());
    for (int y = 0; y < expected.getHeight(); y++)
      for (int x = 0; x < expected.getWidth(); x++)
        assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), "pixel " + x + "," + y);
  }

  static void assertDefaultThenStreamed(List<Object[]> loaded) {
    Texture first = texture(loaded.get(0));
    // Before streaming, every shape shares one Texture of the default size, 64 pixels high.
    assertEquals(Vis3DConfig.DEFAULT_TEXTURE.getWidth(), first.getImage(0).getWidth());
    assertEquals(64, first.getImage(0).getHeight());
    for (Object[] e : loaded)
      assertSame(first, texture(e));

    SharedDbTextures.streamTextures();

    for (Object[] e : loaded) {
      // After streaming each texture is 16 wide, and two shapes share a Texture exactly when their
      // texture ids are equal.
      assertEquals(16, texture(e).getImage(0).getWidth());
      for (Object[] other : loaded)
        assertEquals(textureId(e) == textureId(other), texture(e) == texture(other));
    }
  }

  @Test
  void blobTexturesReplaceTheDefaultAndAreCachedOnDisk() throws Exception {
    List<Object[]> loaded = load("BERLIN_FACADES");
    // There are five facades, and no cache folder exists before streaming.
    assertEquals(5, loaded.size());
    File folder = new File(CACHE, "VIS.FACADE_TEXTURES");
    assertFalse(folder.exists());

    assertDefaultThenStreamed(loaded);

    try (PreparedStatement ps = conn.prepareStatement("select image from facade_textures where id = ?")) {
      for (Object[] e : loaded) {
        ps.setLong(1, textureId(e));
        ResultSet rs = ps.executeQuery();
        rs.next();
        BufferedImage stored = ImageIO.read(rs.getBinaryStream(1));
        // Each texture matches the stored BLOB both as the cache file named <id>.png and as the
        // shape's image, and it is registered under its id.
        assertSameImage(stored, ImageIO.read(new File(folder, textureId(e) + ".png")));
        assertSameImage(stored, image(texture(e)));
        assertNotNull(SdoIterator.SharedTextureIds.getSharedTexture2D(textureId(e)));
      }
    }
    // Two cache files mean the five facades use two distinct texture ids.
    assertEquals(2, folder.list().length);
  }

  @Test
  void urlTexturesAreReadFromTheirUrlWithoutCacheFile() throws Exception {
    List<Object[]> loaded = load("BERLIN_POSTERS");
    assertEquals(2, loaded.size());

    assertDefaultThenStreamed(loaded);

    // The array is indexed by texture id; ids 1 and 2 are used, so slot 0 stays null.
    String[] files = {null, "poster.png", "brick.png"};
    for (Object[] e : loaded)
      assertSameImage(ImageIO.read(new File("stubs/sample/textures/" + files[(int) textureId(e)])), image(texture(e)));
    assertFalse(new File(CACHE, "VIS.POSTER_TEXTURES").exists());
  }
}
