/*
 * Walks an Oracle result set with a fixed column layout: id, geometry, color, texture id, texture
 * coordinates, then one column per local data column of the theme. Each hasNext advances the
 * cursor and copies that row into the inherited SdoIterator fields. Callers therefore read the row
 * only after hasNext returned true. When the rows run out, hasNext clears the geometry and texture
 * coordinates and closes the result set.
 */
package oracle.spatial.sdovis3d.db;

import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.util.JDBCUtil;

public class SdoIteratorFromResultSet extends SdoIterator {

  private final OracleResultSet m_ors;
  
  /**
   * One-based JDBC column positions; the theme's data columns occupy positions 6, 7 and onward.
   */
  protected final static int m_posOfId = 1;
  protected final static int m_posOfGeometry = 2;
  protected final static int m_posOfColor = 3;
  protected final static int m_posOfTextureId = 4;
  protected final static int m_posOfTextureCoords = 5;
  protected final static int m_posOfFirstDataColumn = 6;
  
  protected SdoIteratorFromResultSet(DbTheme theme, OracleResultSet ors){
    super(theme);
    m_ors = ors;
  }

  /**
   * Unit-square coordinates used when a row has a texture but no coordinate array.
   */
  protected final static float[] DEFAULT_TEXTURE_COORDS = {
      0.0f, 0.0f, // LL
      1.0f, 0.0f, // LR
      1.0f, 1.0f, // UR
      0.0f, 1.0f, // UL
      0.0f, 0.0f // LL again, closing the quadrilateral
  };
  @Override
  public boolean hasNext() {
    try {
      if( m_ors.next()){
        m_id = m_ors.getLong(m_posOfId);
        try{
          // Any NullPointerException while loading the geometry is taken as a row without
          // geometry.
          m_geom = JGeometry.load(JDBCUtil.getOracleSTRUCT(m_ors, m_posOfGeometry));
        } catch( NullPointerException e) {
          m_geom = null;
        }
        m_color = m_ors.getString(m_posOfColor);
        // getLong returns 0 for SQL NULL, so both a null texture id and id 0 mean no texture; any
        // other id is registered in the shared texture set.
        m_textureId = m_ors.getLong(m_posOfTextureId);
        boolean hasTextureCoord = true;
        if( m_textureId == 0){
          m_textureId = null;
          hasTextureCoord = false;
        }
        else
          SdoIterator.SharedTextureIds.addTexture(m_textureId);
        try{
        // getARRAY gives null for SQL NULL, so getFloatArray raises the NullPointerException
        // handled below.
        m_textureCoords = m_ors.getARRAY(m_posOfTextureCoords).getFloatArray();
        } catch( NullPointerException e) {
          // default texture coordinates for quadrilaterals:
          if( hasTextureCoord) 
            m_textureCoords = DEFAULT_TEXTURE_COORDS;
          else
            m_textureCoords = null;
        }
        
        // A fresh array per row, sized by the theme's local data columns and filled from position
        // 6 on.
        m_data = new String[m_theme.m_localDataColumns.length];
        for( int i=0; i<m_data.length; i++)
          m_data[i] = m_ors.getString(m_posOfFirstDataColumn+i);
        
        return true;
      } else {
        m_geom = null;
        m_textureCoords = null;
        m_ors.close();
        return false;
      }
    } catch( Exception e) {
      // Any SQL or loading failure is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }
}
