/*
 * Builds iterators over a theme's rows, with the constructor choosing the query: by standard tile
 * geometry, by generalized feature id for detail rows, by center point, or without a filter. The
 * result set comes from DbTheme and is walked by the parent class. next wraps the current row into
 * an Sdo3dTuple. When the theme has a detail theme, next attaches a generator that can later open
 * a detail iterator for that row's id. Each constructor stores only its own selector and sets the
 * others to null.
 */
package oracle.spatial.sdovis3d.db;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.Vis3dNavigation;

public class SdoIteratorFromTheme extends SdoIteratorFromResultSet {

  protected final static String GEOM_TABLE_ALIAS = "F";
  protected final static String TEXTURE_BITMAP_TABLE_ALIAS = "TB";
  protected final static String TEXTURE_COORD_TABLE_ALIAS = "TC";
  
  /**
   * The theme whose data is iterated; its detail theme decides whether next attaches a generator.
   */
  protected final DbTheme m_theme;
  
  protected final JGeometry m_standardTileGeom;
  protected final Long m_generalizedFeatureId;
  protected final Vis3dNavigation.Point3dSdo m_center;
  /**
   * Passed to every query and on to each detail generator, so detail rows use the same setting.
   */
  protected final boolean m_queryImageIdOnly;

  public SdoIteratorFromTheme(DbTheme theme, final JGeometry standardTileGeom, boolean queryImageIdOnly) {
    super(theme, theme.getThemeDataResultSet(standardTileGeom, queryImageIdOnly));
    m_theme = theme;
    m_standardTileGeom = standardTileGeom;
    m_generalizedFeatureId = null;
    m_center = null;
    m_queryImageIdOnly = queryImageIdOnly;
  }

  public SdoIteratorFromTheme(DbTheme theme,
      Long generalizedFeatureId, boolean queryImageIdOnly) {
    super(theme, theme.getThemeDataResultSet_Detail(generalizedFeatureId, queryImageIdOnly));
    m_theme = theme;
    m_standardTileGeom = null;
    m_generalizedFeatureId = generalizedFeatureId;
    m_center = null;
    m_queryImageIdOnly = queryImageIdOnly;
  }

  public SdoIteratorFromTheme(DbTheme theme, Vis3dNavigation.Point3dSdo center, boolean queryImageIdOnly){
    super(theme, theme.getThemeDataResultSet(center, queryImageIdOnly));
    m_theme = theme;
    m_standardTileGeom = null;
    m_generalizedFeatureId = null;
    m_center = center;
    m_queryImageIdOnly = queryImageIdOnly;
  }

  public SdoIteratorFromTheme(DbTheme theme, boolean queryImageIdOnly){
    super(theme, theme.getThemeDataResultSet(queryImageIdOnly));
    m_theme = theme;
    m_standardTileGeom = null;
    m_generalizedFeatureId = null;
    m_center = null;
    m_queryImageIdOnly = queryImageIdOnly;
  }
  
  /**
   * Builds a tuple from the fields set by the last hasNext and does not advance; call it only
   * after hasNext returned true.
   */
  @Override
  public Object next(){
    return new Sdo3dTuple(m_theme, this.m_id, this.m_data,
        this.m_geom, this.m_color, this.m_textureId, this.m_textureCoords,
        m_theme.m_detailTheme != null ? new DetailIteratorGenerator(
            m_theme.m_detailTheme, m_id, m_queryImageIdOnly) : null);
  }

  /**************************************************
   * static nested class DetailIteratorGenerator
   */
  public static class DetailIteratorGenerator implements SdoIteratorGenerator {

    /**
     * Detail theme and the generalized feature's id that the detail query selects by.
     */
    private final DbTheme m_detailTheme;
    private final Long m_generalizedFeatureId;
    private final boolean m_queryImageIdOnly;

    protected DetailIteratorGenerator(DbTheme detailTheme, Long generalizedFeatureId,
        boolean queryImageIdOnly) {
      // A null detail theme is refused, since getIterator would need it to run the query.
      if( detailTheme == null)
        throw new RuntimeException("No NULL theme allowed as DetailTheme.");
      m_detailTheme = detailTheme;
      m_generalizedFeatureId = generalizedFeatureId;
      m_queryImageIdOnly = queryImageIdOnly;
    }

    /**
     * Each call builds a new iterator through the generalized-feature constructor, so each call
     * runs a new detail query.
     */
    public SdoIterator getIterator(){
      return new SdoIteratorFromTheme(m_detailTheme, m_generalizedFeatureId, m_queryImageIdOnly);
    }
  }

}
