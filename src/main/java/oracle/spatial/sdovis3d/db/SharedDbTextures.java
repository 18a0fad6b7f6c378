/*
 * Resolves texture ids to Java 3D textures through three tiers: an in-memory map per texture
 * table, PNG files under a TextureCache folder that is scanned when the class loads, and batched
 * database queries. requestTexture gives an Appearance the default texture at once, then fills it
 * from memory or disk, or queues it under its table and id. streamTextures later runs each table's
 * prepared query with all pending ids and hands every loaded texture to each Appearance waiting
 * for it. All state sits in static maps keyed by qualified texture table name, and BLOB textures
 * fetched from the database are also written to disk for later runs.
 */
package oracle.spatial.sdovis3d.db;

import com.sun.j3d.utils.image.TextureLoader;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.j3d.Appearance;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.Texture2D;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.sdovis3d.ClientTheme;
import oracle.spatial.sdovis3d.Vis3DConfig;
import oracle.spatial.sdovis3d.Vis3dThemeSubSubLOD;
import oracle.spatial.sdovis3d.WrapVis3D;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;

/**
 * Loads textures shared between themes from their texture tables, keeping them in memory
 * and as PNG files in a local cache folder. Textures not cached yet are requested and
 * fetched from the database in batches by {@link #streamTextures()}.
 */
public class SharedDbTextures  {
    /**
     * Ids found as cached PNG files in one table's folder; toString reports only the size so the
     * startup log line stays short.
     */
    private static class TextureIds extends HashSet<Long> {
        public String toString() {
            return this.size() + " Texture IDs";
        }
    }
    /**
     * Textures already loaded for one table, keyed by texture id.
     */
    private static class TexturesByID extends HashMap<Long, Texture2D> {
        public String toString() {
            return this.size() + " Textures";
        }
    }
    /**
     * Pending ids for one table, each mapped to every Appearance waiting for it, so one fetch can
     * serve several Appearances.
     */
    private static class TextureRequestsByID extends HashMap<Long, Vector<Appearance>> {
        public String toString() {
            return this.size() + " Requests";
        }
    }
    
    /**
     * The theme that last queued a texture for each table; streamTextures takes its shared-texture
     * statement and texture column type from here.
     */
    private static HashMap m_themesByName = new HashMap();
    /**
     * Table name to TextureRequestsByID; the table entry is kept after streaming and only
     * delivered ids are removed from it.
     */
    private static HashMap m_textureRequestsByTextureTableName = new HashMap();
    private static HashMap m_inMemTexturesByTextureTableName = new HashMap();
    private static HashMap m_onDiskTextureIdsByTextureTableName = new HashMap();
    /**
     * Built once from the configured default image and shown on every requested Appearance until
     * its real texture arrives.
     */
    private static final Texture2D DEFAULT_TEXTURE = SharedDbTextures.blobTextureToTexture2D(Vis3DConfig.DEFAULT_TEXTURE);
    /**
     * Set by createTextureRequest and cleared by streamTextures before querying, so a stream call
     * with nothing newly queued returns at once.
     */
    private static boolean HAS_NEW_TEXTURES = false;
    private static final String TEXTURE_CACHE_DIRECTORY_STRING = "TextureCache";
    private static final File TEXTURE_CACHE_DIRECTORY = new File(TEXTURE_CACHE_DIRECTORY_STRING);
    private static final CachedTextureFilenameFilter CACHED_TEXTURE_FILE_NAME_FILTER = new CachedTextureFilenameFilter();
    private static final String CACHED_TEXTURE_FILE_EXTENSION = "PNG";
    /**
     * Lowercase ".png" is used for file names and the filter, while "PNG" above is the format name
     * given to ImageIO.write.
     */
    private static final String CACHED_TEXTURE_FILE_EXTENSION2 = "." + CACHED_TEXTURE_FILE_EXTENSION.toLowerCase();
    public static class CachedTextureFilenameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(CACHED_TEXTURE_FILE_EXTENSION2);
        }
    }

    static {
        // The cache folder is relative to the working directory; static initialisers run in
        // textual order, so the filter and extension fields above are already set here.
        if (!TEXTURE_CACHE_DIRECTORY.exists()) {
            TEXTURE_CACHE_DIRECTORY.mkdir();
            System.out.println("Create folder " + TEXTURE_CACHE_DIRECTORY.getAbsolutePath());
        }
// Each subfolder is named after a texture table and each PNG in it is named after a texture id.
File[] folders = TEXTURE_CACHE_DIRECTORY.listFiles();
for (int i=0; i<folders.length; i++) { File folder = folders[i];
    if (folder.isDirectory()) {
        String[] list = folder.list(CACHED_TEXTURE_FILE_NAME_FILTER);
        TextureIds set = new TextureIds();
        for (int j=0; j<list.length; j++) { String filename = list[j];
            // Strips the 4-character ".png" suffix and parses the rest, e.g. "42.png" gives id 42;
            // a name that is not a number throws NumberFormatException during class loading.
            set.add(new Long(filename.substring(0, filename.length()-CACHED_TEXTURE_FILE_EXTENSION2.length())));
        }
        m_onDiskTextureIdsByTextureTableName.put(folder.getName(), set);
    }
}
    System.out.println("Files in disk cache: " + m_onDiskTextureIdsByTextureTableName);
}

    /**
     * Sends one query per table that has queued requests and assigns results; ids the query does
     * not return stay queued and are asked for again on the next call after a new request.
     */
    public static void streamTextures() {
        if (HAS_NEW_TEXTURES) {
            HAS_NEW_TEXTURES = false;
            // Every table that has ever queued a request is visited, including one whose pending
            // set is now empty.
            String[] textureTableNames = (String[]) m_textureRequestsByTextureTableName.keySet().toArray(STRING_ARRAY_TYPE_PATTERN);
            for (int i=0; i<textureTableNames.length; i++) {  String textureTableName = textureTableNames[i];
                try {
                    ClientTheme theme = (ClientTheme) m_themesByName.get(textureTableName);
                    OraclePreparedStatement queryStm = theme.m_dbTheme.m_queryStmSharedTextures;
                    TextureRequestsByID texturesRequests = (TextureRequestsByID) m_textureRequestsByTextureTableName.get(textureTableName);
                    if (!m_inMemTexturesByTextureTableName.containsKey(textureTableName)) {
                        m_inMemTexturesByTextureTableName.put(textureTableName, new TexturesByID());
                    }
                    // All pending ids of the table are bound as one MDSYS.SDO_ORDINATE_ARRAY
                    // parameter, so one round trip fetches them; column 1 of each row is read as
                    // the id and column 2 as the texture.
                    queryStm.setARRAY(1, new ARRAY(new ArrayDescriptor("MDSYS.SDO_ORDINATE_ARRAY", Vis3DSchema.getSchema().getConnection()), Vis3DSchema.getSchema().getConnection(), (Long[]) texturesRequests.keySet().toArray(LONG_ARRAY_TYPE_PATTERN)));
                    OracleResultSet rset = (OracleResultSet) queryStm.executeQuery();
                    while (rset.next()) {
                        long textureId = rset.getLong(1);
                        Texture2D texture;
                        // A VARCHAR2 texture column is read as a URL string and a BLOB column as an
                        // image. Any other type throws.
                        switch (theme.m_dbTheme.m_textureColumnType) {
                            case DbTheme.TEXTURE_COLUMN_TYPE_VARCHAR2: {
                                try {
                                    // A bad URL or load failure leaves texture null and is
                                    // reported once, so the id's Appearances keep the default
                                    // texture and stay queued.
                                    texture = SharedDbTextures.urlTextureToTexture2D(new URL(rset.getString(2)));
                                } catch (Exception e) {
                                    texture = null;
                                    WrapVis3D.Vis3dExceptionHandler.raiseOnce(e);
                                }
                                break;
                            }
                            case DbTheme.TEXTURE_COLUMN_TYPE_BLOB: {
                                // This path also writes the image as a PNG into the disk cache.
                                texture = SharedDbTextures.blobTextureToTexture2D(rset.getBLOB(2), textureId, textureTableName);
                                break;
                            }
                            default: throw new RuntimeException();
                        }
                        if (texture != null) {
                            cacheTextureInMemory(textureTableName, textureId, texture);
                            // Removing the id's waiting list ensures those Appearances are served
                            // only once.
                            Iterator<Appearance> i2 = texturesRequests.remove(new Long(textureId)).iterator(); while (i2.hasNext()) {
                                Appearance appearance = i2.next();
                                setTexture(appearance, texture);
                            }
                        }
                    }
                } catch (SQLException e) {
                    // An SQL failure stops the remaining tables; the new-texture flag is already
                    // cleared, so they are not retried until another request arrives.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Caches a texture per table and id; a second texture for the same table and id throws instead
     * of replacing the first.
     */
    private static void cacheTextureInMemory(String textureTableName, long textureId, Texture2D texture) {
        TexturesByID texturesById = (TexturesByID) m_inMemTexturesByTextureTableName.get(textureTableName);
        if (texturesById == null) { m_inMemTexturesByTextureTableName.put(textureTableName, texturesById=new TexturesByID()); }
        if (texturesById.containsKey(textureId)) { throw new RuntimeException("Already exists!!!!!!!!!!!!!!!!!!!!!!!!!!!"); }
        texturesById.put(textureId, texture);
    }
    
    /**
     * Applies a loaded texture and lets the Appearance's sub-LOD, kept as its user data, restore
     * its distance.
     */
    private static void setTexture(Appearance appearance, Texture2D texture) {
        ClientTheme.setTexture(texture, appearance);
// Restore the level-of-detail distance of the owning sub-LOD, if any
Vis3dThemeSubSubLOD subSubLod = (Vis3dThemeSubSubLOD) appearance.getUserData();
if (subSubLod != null) { subSubLod.revertDistance(); }
    }

    /**
     * Tries memory, then the disk cache, then queues a database fetch; the first two paths finish
     * immediately, the last waits for streamTextures.
     */
    public static void requestTexture(ClientTheme theme, Long textureId, Appearance a) {
        ForeignKey bitmapFK = theme.m_dbTheme.getStyle().getTextureStyle().getTextureBitmapFK();
        String textureTableName = bitmapFK.getQualifiedTargetTable();
        // The default goes on first so the Appearance has a texture whichever path follows.
        ClientTheme.setTexture(DEFAULT_TEXTURE, a);
        TexturesByID texturesById = (TexturesByID) m_inMemTexturesByTextureTableName.get(textureTableName);
        if (texturesById != null) {
            Texture2D texture = texturesById.get(textureId);
            if (texture != null) { setTexture(a, texture); return; }
        }
        TextureIds textureIdsById = (TextureIds) m_onDiskTextureIdsByTextureTableName.get(textureTableName);
        if (textureIdsById != null && textureIdsById.contains(textureId)) {
            // A disk hit is also put in memory, so later requests for the same id skip the file
            // read.
            Texture2D texture = SharedDbTextures.urlTextureToTexture2D(getCachedTextureRelativeFilePath(textureId.longValue(), textureTableName));
            cacheTextureInMemory(textureTableName, textureId.longValue(), texture);
            setTexture(a, texture); return;
        }
System.out.println("Load texture " + textureTableName + ":" + textureId + " from server.");
        // Recorded per table so streamTextures can find a statement for it; a later theme using
        // the same table replaces this one.
        m_themesByName.put(textureTableName, theme);
        createTextureRequest(theme, textureId, a);
    }
    
    /**
     * Adds the Appearance to the waiting list of its table and id, creating both levels as needed,
     * and marks that there is work to stream.
     */
    private static void createTextureRequest(ClientTheme theme, Long textureId, Appearance a) {
        TextureRequestsByID texturesRequests = (TextureRequestsByID) m_textureRequestsByTextureTableName.get(theme.m_dbTheme.getStyle().getTextureStyle().getTextureBitmapFK().getQualifiedTargetTable());
        if (texturesRequests == null) { m_textureRequestsByTextureTableName.put(theme.m_dbTheme.getStyle().getTextureStyle().getTextureBitmapFK().getQualifiedTargetTable(), texturesRequests=new TextureRequestsByID()); }
        Vector<Appearance> v = texturesRequests.get(textureId);
        if (v == null) { texturesRequests.put(textureId, v=new Vector<Appearance>()); }
        v.add(a);
        HAS_NEW_TEXTURES = true;
    }
    
    /**
     * Reads the BLOB as an image and saves it as id.png in the table's cache folder, where the
     * next run's startup scan finds it.
     */
    public static BufferedImage blobTextureToBufferedImage(BLOB blob, long textureId, String textureTableName) {
        try {
            blob.open(BLOB.MODE_READONLY);
            BufferedImage bufferedImage = ImageIO.read(blob.getBinaryStream());
            blob.close();

            final File textureCacheFolder = new File(getCachedTextureRelativeFolderPath(textureTableName));
            // mkdir creates one level only; the parent TextureCache folder is made when the class
            // loads.
            if (!textureCacheFolder.exists()) { textureCacheFolder.mkdir(); System.out.println("Create folder " + textureCacheFolder.getAbsolutePath()); }
            ImageIO.write(bufferedImage, CACHED_TEXTURE_FILE_EXTENSION, new File(getCachedTextureRelativeFilePath(textureId, textureTableName)));

            return bufferedImage;
        } catch(SQLException e) {
            throw new RuntimeException(e);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * For id 42 and table T this gives "TextureCache/T/42.png".
     */
    private static String getCachedTextureRelativeFilePath(long textureId, String textureTableName) {
        return getCachedTextureRelativeFolderPath(textureTableName) + "/" + textureId + CACHED_TEXTURE_FILE_EXTENSION2;
    }
    
    private static String getCachedTextureRelativeFolderPath(String textureTableName) {
        return TEXTURE_CACHE_DIRECTORY_STRING + "/" + textureTableName; 
    }
    
    public static Texture2D urlTextureToTexture2D(URL url) {
        Component observer = null;
        Texture2D texture = (Texture2D) new TextureLoader(url, observer).getTexture();
        // ALLOW_IMAGE_READ lets the image data be read back once the texture is live in the scene
        // graph.
        texture.getImage(0).setCapability(ImageComponent.ALLOW_IMAGE_READ);
        return texture;
    }

    /**
     * Used for disk-cache files, whose path comes from getCachedTextureRelativeFilePath.
     */
    public static Texture2D urlTextureToTexture2D(String filePathString) {
        Component observer = null;
        Texture2D texture = (Texture2D) new TextureLoader(filePathString, observer).getTexture();
        texture.getImage(0).setCapability(ImageComponent.ALLOW_IMAGE_READ);
        return texture;
    }

    public static Texture2D blobTextureToTexture2D(BLOB blob, long textureId, String textureTableName) {
        return SharedDbTextures.blobTextureToTexture2D(SharedDbTextures.blobTextureToBufferedImage(blob, textureId, textureTableName));
    }
        
    public static Texture2D blobTextureToTexture2D(BufferedImage bufferedImage) {
        Texture2D texture = (Texture2D) new TextureLoader(bufferedImage).getTexture();
        texture.getImage(0).setCapability(ImageComponent.ALLOW_IMAGE_READ);
        return texture;
    }
        
    
    /**
     * Empty arrays handed to toArray so it returns typed Long[] and String[] results.
     */
    private final static Long[] LONG_ARRAY_TYPE_PATTERN = new Long[0];
    private final static String[] STRING_ARRAY_TYPE_PATTERN = new String[0];

    
}
