/*
 * Loads the definition of one 3D theme from the database and builds the SQL that fetches its
 * features. The constructor reads the theme's row, parses its XML definition, and derives from it
 * the style, the generalization settings, the extra data columns and the target SRID. It then
 * looks up the base table's primary key column, geometry SRID and texture column type using static
 * statements that prepareStatements must create before any theme is constructed. The specify
 * methods each append SQL fragments to three shared vectors (select items, from items, where
 * expressions), which createQuery joins into one query. Each getThemeDataResultSet variant chooses
 * its where clause (query window, nearest neighbour, generalization key or none) before the other
 * fragments are added, so its bind placeholder comes first.
 */
package oracle.spatial.sdovis3d.db;

import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.Vis3dNavigation;
import oracle.spatial.sdovis3d.ws.SdoIteratorFromStreamingServlet;
import oracle.spatial.util.JDBCUtil;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Per-theme metadata plus the query builders, which subclasses can override one fragment at a
 * time.
 */
public class DbTheme {
    protected final String m_themeOwner; // owner of the theme definition
    protected final String m_themeName;
    protected final String m_description;
    /**
     * Table name only, upper-cased, with any owner prefix removed by the constructor.
     */
    protected final String m_baseTable;
    protected final String m_baseTableOwner; // owner of the base table
    /**
     * Primary key column of the base table, or null when the table has none.
     */
    protected final String m_idColumn;
    protected final String m_geometryColumn;
    /**
     * Holds one of the TEXTURE_COLUMN_TYPE constants.
     */
    protected final int m_textureColumnType;
    /**
     * Filled from the hidden_info/field elements, in document order; index i is selected under the
     * alias DATA(i+1).
     */
    public final DataColumn[] m_localDataColumns;
    /**
     * SRID from the geometry metadata, or DbSrid.NULL_SRID when no metadata row exists.
     */
    protected final DbSrid m_tableSrid;
    /**
     * SRID found from the /Theme3d element of the definition; geometries are transformed to it
     * when it differs from the table SRID.
     */
    protected final DbSrid m_targetSrid;
    protected final Style m_style;
    public final XMLDocument m_definition;

    /**
     * Null when the definition has no Generalization/TargetTheme text.
     */
    public final String m_generalizationThemeName;
    public final ForeignKey m_generalizationFK;
    /**
     * Both links start null and are not assigned anywhere in this class.
     */
    public DbTheme m_generalizationTheme = null;
    public DbTheme m_detailTheme = null;
    /**
     * NaN when the definition gives no ActivationDistance.
     */
    public final double m_generalizationDistance;
    
    /**
     * A composite key returns one row per column; getPKColumn reads only the first.
     */
    private static final String QUERY_STRING_PK_COLUMN = 
    "select\n" +
    "  ucc.column_name\n" +
    "from\n" +
    "  all_constraints uc,\n" +
    "  all_cons_columns ucc\n" +
    "where\n" +
    "  uc.owner = ? and\n" +
    "  uc.table_name = ? and\n" +
    "  uc.constraint_type = 'P' and\n" +
    "  ucc.owner = uc.owner and\n" +
    "  ucc.constraint_name = uc.constraint_name";

    /**
     * Filtered by name only, over the connected user's themes; the select order fixes the column
     * indexes 1 to 4 read by the constructor.
     */
    private static final String QUERY_STRING_DB_DESCRIPTION = 
    "select\n" +
    "  t.description,\n" +
    "  t.base_table,\n" +
    "  t.theme_column,\n" +
    "  t.definition\n" +
    "from\n" +
    "  user_sdo_3dthemes t\n" +
    "where\n" +
    "  t.name = ?";
    
    /**
     * Bound with owner, table and column; no row means the geometry column has no registered SRID.
     */
    private static final String QUERY_STRING_GEOM_METADATA = 
    "select\n" +
    "  srid\n" +
    "from\n" +
    "  all_sdo_geom_metadata\n" +
    "where\n" +
    "  owner = ? and\n" +
    "  table_name = ? and\n" +
    "  column_name = ?";
    
    /**
     * Returns the data type name that getTextureColumnType maps to a TEXTURE_COLUMN_TYPE constant.
     */
    private static final String QUERY_STRING_TEXTURE_COLUMN_TYPE = 
    "select\n" +
    "  data_type\n" +
    "from\n" +
    "  all_tab_columns\n" +
    "where\n" +
    "  owner = ? and\n" +
    "  table_name = ? and\n" +
    "  column_name = ?";
    
    /**
     * Null unless the texture style has a bitmap foreign key.
     */
    protected final String m_queryStringSharedTextures;

    /**
     * Shared by all instances and null until prepareStatements runs, so constructing a theme
     * earlier fails with a NullPointerException on the first bind.
     */
    private static OraclePreparedStatement QUERY_STM_PK_COLUMN = null;
    private static OraclePreparedStatement QUERY_STM_DB_DESCRIPTION = null;
    private static OraclePreparedStatement QUERY_STM_GEOM_METADATA = null;
    private static OraclePreparedStatement QUERY_STM_TEXTURE_COLUMN_TYPE = null;
    /**
     * Prepared once per theme on the schema connection; null whenever m_queryStringSharedTextures
     * is null.
     */
    protected final OraclePreparedStatement m_queryStmSharedTextures;

    /**
     * Caches the foreign-key detail statements, keyed by a fixed prefix plus the clobTexture flag,
     * so at most two entries exist.
     */
    protected final HashMap<String, OraclePreparedStatement> m_themeDataQueryStatements = new HashMap<String, OraclePreparedStatement>();

    protected static final int TEXTURE_COLUMN_TYPE_NONE = 0;
    protected static final int TEXTURE_COLUMN_TYPE_BLOB = 1;
    protected static final int TEXTURE_COLUMN_TYPE_VARCHAR2 = 2;

    /**
     * Alias of the base table; TB and TC alias the joined texture bitmap and texture coordinate
     * tables.
     */
    protected static final String GEOM_TABLE_ALIAS = "F";
    protected static final String TEXTURE_BITMAP_TABLE_ALIAS = "TB";
    protected static final String TEXTURE_COORD_TABLE_ALIAS = "TC";


    /**
     * Prepares the four shared statements on the schema connection; any SQLException is rethrown
     * unchecked, leaving the remaining statements unprepared.
     */
    public static void prepareStatements() {
        try {
            QUERY_STM_PK_COLUMN =
            (OraclePreparedStatement)Vis3DSchema.getSchema().
                                        getConnection().prepareStatement(QUERY_STRING_PK_COLUMN);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        try {
            QUERY_STM_DB_DESCRIPTION = 
            (OraclePreparedStatement)Vis3DSchema.getSchema().
                                        getConnection().prepareStatement(QUERY_STRING_DB_DESCRIPTION);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        try {
            QUERY_STM_GEOM_METADATA =
            (OraclePreparedStatement)Vis3DSchema.getSchema().
                                        getConnection().prepareStatement(QUERY_STRING_GEOM_METADATA);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        
        try {
            QUERY_STM_TEXTURE_COLUMN_TYPE =
            (OraclePreparedStatement)Vis3DSchema.getSchema().
                                        getConnection().prepareStatement(QUERY_STRING_TEXTURE_COLUMN_TYPE);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Statements run in a fixed order: the theme row, then the primary key, then the geometry
     * metadata, and the texture type last, because it reads the style built from the definition.
     */
    protected DbTheme(String themeName, String themeOwner)
    {
        m_themeName = themeName;
        // Upper-cased so it matches the upper-case owner names in the dictionary views; a null
        // owner throws here.
        m_themeOwner = themeOwner.toUpperCase();

        //  get information about the theme from 'USER_SDO_3DTHEMES'
        try {
            // Only the theme name is bound, so themeOwner does not select the row.
            QUERY_STM_DB_DESCRIPTION.setString(1, themeName);
            OracleResultSet ors =
                (OracleResultSet)QUERY_STM_DB_DESCRIPTION.executeQuery();

            // Zero rows aborts construction, and the message carries the query text.
            if (!ors.next())
                throw new RuntimeException("Theme " + themeName + " may not exist: " +
                                           QUERY_STRING_DB_DESCRIPTION);

            m_description = ors.getString(1);
             
            //determine base table name and owner            
            String baseTableName = ors.getString(2).toUpperCase();
            // Splits on the first dot: "GIS.BUILDINGS" gives owner GIS and table BUILDINGS, while
            // "BUILDINGS" alone takes the theme owner.
            int indexOf = baseTableName.indexOf(".");
            if(indexOf == -1)
            {
            	//the owner is not specified. Consider the theme's owner as the owner of the base table
            	m_baseTable = baseTableName;
            	m_baseTableOwner = m_themeOwner;
            	
            }
            else
            {
            	m_baseTable = baseTableName.substring(indexOf +1);
            	m_baseTableOwner = baseTableName.substring(0,indexOf);
            }
            
            // Kept exactly as stored, unlike the upper-cased table name, and later bound as-is in
            // the metadata lookup.
            m_geometryColumn = ors.getString(3);

            // Get the theme definition XML
            try {
                // The CLOB is read as an ASCII stream and parsed into a DOM; any failure,
                // including parse errors, is wrapped in a RuntimeException.
                CLOB clob = JDBCUtil.safeCastCLOB(ors, 4);
                clob.open(CLOB.MODE_READONLY);
                InputStream is = clob.getAsciiStream();
                DOMParser parser = new DOMParser();
                parser.parse(is);
                m_definition = parser.getDocument();
                is.close();
                clob.close();
                
            } catch (Exception e) {
                throw new RuntimeException(e);
            } 
            
            // The style is built from /Theme3d/DefaultStyle, with the base table owner passed on
            // for its table references.
            m_style = new Style((XMLElement)((XMLElement)m_definition.
                                             getDocumentElement()).selectSingleNode("/Theme3d/DefaultStyle"),
                                null,
                                m_baseTableOwner);
                                
            
            //get the name of the generalization target theme
            Node ndTargetTheme = ((XMLElement)m_definition.getDocumentElement())
                                  .selectSingleNode("/Theme3d/LOD/Generalization/TargetTheme/text()");

            // A missing node leaves the theme without a generalization target; the distance and
            // foreign key below are read independently.
            if(ndTargetTheme != null)
            {
                m_generalizationThemeName = ndTargetTheme.getNodeValue();
            } 
	    else
	    {
            	m_generalizationThemeName = null;
            }

            //get the generalization activation distance
            Node ndActivationDistance = ((XMLElement)m_definition.getDocumentElement())
                                  .selectSingleNode("/Theme3d/LOD/Generalization/ActivationDistance/text()");

            if(ndActivationDistance != null)
            {
                // Non-numeric text throws NumberFormatException out of the constructor.
                m_generalizationDistance = Double.parseDouble(ndActivationDistance.getNodeValue());                                                      
            } 
	    else
	    {
            	m_generalizationDistance = Double.NaN;
            }            

            //get the foreign key of the generalization
            Node ndForeignKey = ((XMLElement)m_definition.getDocumentElement())
                                  .selectSingleNode("/Theme3d/LOD/Generalization/ForeignKey/text()");                                               
            if(ndForeignKey != null)
            {
                String strForeignKey = ndForeignKey.getNodeValue();                                                      
                // The key text is resolved against the base table owner, matching how the texture
                // keys are scoped.
                m_generalizationFK = new ForeignKey(strForeignKey,m_baseTableOwner);
            }
	    else
	    {
               m_generalizationFK = null;
            }

            // Closed only after all four columns and the CLOB have been read, since they all come
            // from this row.
            ors.close();

            m_targetSrid = DbSrid.findSRID(((XMLElement)m_definition.getDocumentElement()).
                                           selectSingleNode("/Theme3d"));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (XSLException e) {
            throw new RuntimeException(e);
        }
                                       
        // The owner and table name are bound. With a composite key, the first row returned is used.
        // Null when the table has no primary key.
        m_idColumn = getPKColumn(m_baseTable);

        // Each field element contributes its name and column attributes to one DataColumn.
        try {
            NodeList dataColumns =
                ((XMLElement)m_definition.getDocumentElement()).selectNodes("/Theme3d/hidden_info/field");
            // An empty match also yields a zero-length array through the loop below.
            if (dataColumns != null) {
                m_localDataColumns = new DataColumn[dataColumns.getLength()];
                for (int i = 0; i < m_localDataColumns.length; i++) {
                    Node item = dataColumns.item(i);
                    // A field without a name or column attribute makes selectSingleNode return
                    // null, and the getNodeValue call then throws NullPointerException.
                    String name =
                        ((XMLNode)item).selectSingleNode("@name").getNodeValue();
                    String columnName =
                        ((XMLNode)item).selectSingleNode("@column").getNodeValue();
                    m_localDataColumns[i] = new DataColumn(name, columnName);
                }
            } else
                m_localDataColumns = new DataColumn[0];
        } catch (XSLException e) {
            throw new RuntimeException(e);
        }

        // SRID of geometry column
        try {
            // The owner and table are bound upper-cased and the column as stored, so a lower-case
            // geometry column name finds no row.
            QUERY_STM_GEOM_METADATA.setString(1, m_baseTableOwner);
            QUERY_STM_GEOM_METADATA.setString(2, m_baseTable);
            QUERY_STM_GEOM_METADATA.setString(3, m_geometryColumn);
            OracleResultSet ors =
               (OracleResultSet)QUERY_STM_GEOM_METADATA.executeQuery();

            // No metadata row is not an error; the theme falls back to NULL_SRID.
            if (!ors.next()) {
                ors.close();
                m_tableSrid = DbSrid.NULL_SRID;
            }
            else {
                int srs = ors.getInt(1);
                ors.close();

                m_tableSrid = DbSrid.findSRID(srs);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // A shared texture query exists only with a bitmap foreign key; for target column TEX_ID,
        // image column IMG and table GIS.TEX it reads "select TEX_ID, IMG from GIS.TEX where
        // TEX_ID in (select * from table(?))", with ? bound to a collection of ids.
        if (null != getStyle().getTextureStyle().getTextureBitmapFK()) {
            m_queryStringSharedTextures =
                    "select " +
                    getStyle().getTextureStyle().getTextureBitmapFK().getTargetColumn() + 
                    ", " + getStyle().getTextureStyle().getTextureBitmapColumnName() +
                    " from " +
                    getStyle().getTextureStyle().getTextureBitmapFK().getQualifiedTargetTable() +
                    " where " + 
                    getStyle().getTextureStyle().getTextureBitmapFK().getTargetColumn() +
                    " in (select * from table(?))";
    
            try {
                m_queryStmSharedTextures =
                (OraclePreparedStatement)Vis3DSchema.getSchema().
                                            getConnection().prepareStatement(m_queryStringSharedTextures);
            } catch(SQLException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            m_queryStringSharedTextures = null;
            m_queryStmSharedTextures = null;
        }
        
        // Computed last because it reads the style through getStyle.
        m_textureColumnType = getTextureColumnType();
    }

    /**
     * Returns TEXTURE_COLUMN_TYPE_NONE when the style has no bitmap foreign key, detected by the
     * NullPointerException thrown while building the bind values.
     */
    private int getTextureColumnType () {
        try {
            try {
                QUERY_STM_TEXTURE_COLUMN_TYPE.setString(1,getStyle().getTextureStyle().getTextureBitmapFK().getTargetTableOwner());
                QUERY_STM_TEXTURE_COLUMN_TYPE.setString(2,getStyle().getTextureStyle().getTextureBitmapFK().getTargetTable());
                QUERY_STM_TEXTURE_COLUMN_TYPE.setString(3,getStyle().getTextureStyle().getTextureBitmapColumnName());         
            }
            catch (NullPointerException npe) {
                return TEXTURE_COLUMN_TYPE_NONE;
            }
            
            OracleResultSet ors =
               (OracleResultSet)QUERY_STM_TEXTURE_COLUMN_TYPE.executeQuery();

            // A null bitmap column name is bound as null, which matches no row, so a bitmap key
            // without a column name ends here with an exception.
            if (!ors.next()) {
                throw new RuntimeException("Could not determine column type of " + getStyle().getTextureStyle().getTextureBitmapFK().getTargetTableOwner() + "." +
                						   getStyle().getTextureStyle().getTextureBitmapFK().getTargetTable() + "." + 
                						   getStyle().getTextureStyle().getTextureBitmapColumnName());
            }
            else {
                String columnType = ors.getString(1);
                // Only BLOB and VARCHAR2 are accepted; any other type aborts theme construction.
                if ("BLOB".equals(columnType)) {
                    return TEXTURE_COLUMN_TYPE_BLOB;
                }
                else if ("VARCHAR2".equals(columnType)) {
                    return TEXTURE_COLUMN_TYPE_VARCHAR2;
                }
                else {
                    throw new RuntimeException("Texture column type " + columnType + " not supported.");
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
            

    /**
     * Depends on m_baseTableOwner being set already, which is why the constructor calls it after
     * the theme row is read.
     */
    private String getPKColumn(String baseTable) {
        try {
            QUERY_STM_PK_COLUMN.setString(1, m_baseTableOwner);
            QUERY_STM_PK_COLUMN.setString(2, baseTable);
            OracleResultSet ors =
                (OracleResultSet)QUERY_STM_PK_COLUMN.executeQuery();
            // Null tells callers there is no key column; specifyIdInQuery then selects null under
            // the ID alias.
            if (!ors.next())  
                return null;
            else {
                String result = ors.getString(1);
                ors.close();
                return result;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public SdoIterator getVis3dDataFromDb ()
    {
        // Iterates over every feature of this theme as read directly from the database.
        return new SdoIteratorFromTheme(this, true);
    }

    public SdoIterator getVis3dDataFromUrl (URL servletUrl)
    {
        // Same data, streamed through the servlet at servletUrl instead of a direct connection.
        return new SdoIteratorFromStreamingServlet(this, servletUrl);
    }

    public SdoIterator getNNFromDb (Vis3dNavigation.Point3dSdo navigationPoint)
    {
        // Iterates over the features nearest to navigationPoint, using the sdo_nn query.
        return new SdoIteratorFromTheme(this, navigationPoint, true);
    }

    public String getName() {
        return m_themeName;
    }

    public String getDescription() {
        return m_description;
    }

    public String getBaseTable() {
        return m_baseTable;
    }

    public String getIdColumn() {
        return m_idColumn;
    }

    public String getGeometryColumn() {
        return m_geometryColumn;
    }

    public Style getStyle() {
        return m_style;
    }

    public DbSrid getTableSRID() {
        return m_tableSrid;
    }

    public DbSrid getTargetSRID() {
        return m_targetSrid;
    }


    /**
     * Returns the theme name, so lists that render themes show their names.
     */
    public String toString() {
        return getName();
    }



    /**
     * Pairs a field's name attribute with the column expression that is placed verbatim in the
     * select list.
     */
    public static class DataColumn {
        private final String m_name;
        private final String m_column;

        public DataColumn(String name, String column) {
            m_name = name;
            m_column = column;
        }

        public String getName() {
            return m_name;
        }

        public String getColumn() {
            return m_column;
        }
    }

    /**
     * A null color column concatenates to the text null, so the query selects SQL NULL under the
     * COLOR alias; column RGB gives F.RGB "COLOR".
     */
    protected void specifyColorInQuery(Vector<String> selectTokens) {
        String colorColumn = getStyle().getColorStyle().getColorColumn();
        if (colorColumn != null)
            colorColumn = GEOM_TABLE_ALIAS + "." + colorColumn;
        selectTokens.add(colorColumn + " \"COLOR\"");
    }

  /**
   * Adds one placeholder, bound later by getThemeDataResultSet_Detail; m_generalizationFK must be
   * non-null here.
   */
  protected void specifyGeneralizedFeatureId(Vector<String> whereExprs)
  {
      String strFeatureID = m_generalizationFK.getSourceColumn();
      
             
     //add the constraint on the generalization foreign key
     whereExprs.add(GEOM_TABLE_ALIAS + "." + strFeatureID + " = ?");
  }

    /**
     * The SRIDs are compared by reference; when they differ, target 4326 and column GEOM give
     * sdo_cs.transform(F.GEOM, 4326) "GEOM".
     */
    protected void specifyGeometryInQuery(Vector<String> selectTokens,
                                          Vector<String> fromTokens) {
        if(getTableSRID() == getTargetSRID()) {
            selectTokens.add(GEOM_TABLE_ALIAS + "." + getGeometryColumn());
        }
        else {
            selectTokens.add("sdo_cs.transform(" + GEOM_TABLE_ALIAS + "." +
                             getGeometryColumn() + ", " +
                             getTargetSRID().m_srid + ") \"GEOM\"");
        }
        // The base table is always added to the from list, with owner and the F alias.
        fromTokens.add(m_baseTableOwner + "." + m_baseTable + " " + GEOM_TABLE_ALIAS);
    }

    /**
     * Adds one placeholder that takes the query window geometry.
     */
    protected void specifyQueryWindow(Vector<String> whereExprs) {
      String geomColumn = getGeometryColumn();
      whereExprs.add(" sdo_filter( " + GEOM_TABLE_ALIAS + "." + geomColumn + ", ?) ='TRUE'");
  }

    protected void specifyIdInQuery(Vector<String> selectTokens) {
      String idCol = getIdColumn();
      if (idCol != null)
            idCol = GEOM_TABLE_ALIAS + "." + idCol;
      selectTokens.add(idCol + " \"ID\"");

  }

    /**
     * Columns are not prefixed with the F alias, so each expression must resolve unambiguously
     * among the joined tables.
     */
    protected void specifyLocalDataColumnsInQuery (Vector<String> selectTokens) {
        for (int i = 0; i < m_localDataColumns.length; i++) {
            DataColumn localColumn = m_localDataColumns[i];
            selectTokens.add(localColumn.getColumn() + " \"DATA" + (i+1) + "\"");
        }
    }

    /**
     * Selects the foreign key value, or NULL when there is no bitmap key, under the TEXTURE alias.
     */
    protected void specifyTextureIdInQuery(Vector<String> selectTokens) {
        ForeignKey textureBitmapFK =
            getStyle().getTextureStyle().getTextureBitmapFK();
        if (textureBitmapFK == null) {
            selectTokens.add("NULL \"TEXTURE\"");            
        }
        else {
            String columnRefFrom = textureBitmapFK.getSourceColumn();
            selectTokens.add(GEOM_TABLE_ALIAS + "." + columnRefFrom + " \"TEXTURE\"");
        }
    }

    /**
     * Without a foreign key, the image must be a column of the base table, and a missing column
     * name throws a RuntimeException with no message; with a key, the bitmap table is joined as
     * TB.
     */
    protected void specifyTextureImgInQuery(Vector<String> selectTokens,
                                            Vector<String> fromTokens,
                                            Vector<String> whereExprs) {
        ForeignKey textureBitmapFK =
            getStyle().getTextureStyle().getTextureBitmapFK();
        String textureBitmapColumnName =
            getStyle().getTextureStyle().getTextureBitmapColumnName();
        if (null == textureBitmapFK) {
            if(textureBitmapColumnName == null)
              throw new RuntimeException();  

            // Shares the TEXTURE alias with specifyTextureIdInQuery, so a query built with both
            // selects two columns under that name.
            selectTokens.add(GEOM_TABLE_ALIAS + "." + textureBitmapColumnName + " \"TEXTURE\"");
        }
        else {
            String columnRefFrom = textureBitmapFK.getSourceColumn(); 
            String tableTo = textureBitmapFK.getQualifiedTargetTable();
            String columnRefTo = textureBitmapFK.getTargetColumn();         
        
            selectTokens.add(TEXTURE_BITMAP_TABLE_ALIAS + "." + textureBitmapColumnName + " \"TEXTURE\"");
            fromTokens.add(tableTo + " " + TEXTURE_BITMAP_TABLE_ALIAS);
            whereExprs.add(TEXTURE_BITMAP_TABLE_ALIAS + "." + columnRefTo + " = " +
                           GEOM_TABLE_ALIAS + "." + columnRefFrom);          
        }
    }

    /**
     * With neither a key nor a column, a null item is added, which createQuery prints as null,
     * selecting an unaliased SQL NULL that keeps the column positions fixed.
     */
    protected void specifyTextureCoordsInQuery(Vector<String> selectTokens,
                                               Vector<String> fromTokens,
                                               Vector<String> whereExprs) {
        ForeignKey textureCoordsFK =
            getStyle().getTextureStyle().getTextureCoordsFK();
        String textureCoordsColumnName =
            getStyle().getTextureStyle().getTextureCoordsColumnName();
        if (textureCoordsFK == null) {
            if(textureCoordsColumnName == null)
                selectTokens.add(null);
            else
            selectTokens.add(GEOM_TABLE_ALIAS + "." + textureCoordsColumnName +
                             " \"TEX_COORDS\"");
        }
        else {          
            String columnRefFrom = textureCoordsFK.getSourceColumn();  
            String tableTo = textureCoordsFK.getQualifiedTargetTable();
            String columnRefTo = textureCoordsFK.getTargetColumn();

            // With a key, the coordinate column is read from the joined TC table instead of the
            // base table.
            selectTokens.add(TEXTURE_COORD_TABLE_ALIAS + "." + textureCoordsColumnName + " \"TEX_COORDS\"");            
            fromTokens.add(tableTo + " " + TEXTURE_COORD_TABLE_ALIAS);
            whereExprs.add(TEXTURE_COORD_TABLE_ALIAS + "." + columnRefTo +        
                           " = " + GEOM_TABLE_ALIAS + "." + columnRefFrom);                    
        }
    }
    
    /**
     * The x and y of the center are written into the SQL text as a point geometry (gtype 2001) in
     * the target SRID; z is not used, and each distinct center yields a distinct statement text.
     */
    protected void specifyNNCenter(Vector<String> whereExprs, Vis3dNavigation.Point3dSdo nnCenter) {
      String geomColumn = getGeometryColumn();
      whereExprs.add(" sdo_nn(" + GEOM_TABLE_ALIAS + "." + geomColumn + ", " +
                     "sdo_geometry(" + "2001," + getTargetSRID().m_srid + "," + "sdo_point_type(" +
                     nnCenter.x + ", " + nnCenter.y + ", " + "null)," +
                     "null," + "null)," + "null,"+ "1) ='TRUE'");
  }
  
    /**
     * The select order is ID, geometry, COLOR, the texture key, the texture image (skipped when
     * clobTexture is true), TEX_COORDS, then DATA1 onward; the where expressions already in
     * whereExprs stay first.
     */
    protected String getThemeDataQuery(boolean clobTexture, Vector<String> selectTokens, Vector<String> fromTokens, Vector<String> whereExprs) {
        specifyIdInQuery(selectTokens);
        specifyGeometryInQuery(selectTokens, fromTokens);
        specifyColorInQuery(selectTokens);            
        specifyTextureIdInQuery(selectTokens);
        if (!clobTexture)
            specifyTextureImgInQuery(selectTokens, fromTokens, whereExprs);
        specifyTextureCoordsInQuery(selectTokens, fromTokens, whereExprs);
        specifyLocalDataColumnsInQuery(selectTokens);

        return createQuery(selectTokens, fromTokens, whereExprs);
    }

    /**
     * Vector.toString joins the items as "[a, b]". Swapping the brackets for spaces gives " a, b
     * ", which supplies the blanks after select and from. Select and from items are separated by
     * a comma, where expressions by and. A null item prints as null, and any bracket inside a
     * select or from token also becomes a space.
     */
    protected String createQuery(Vector<String> selectTokens, Vector<String> fromTokens, Vector<String> whereExprs) {
        String query = "select" +
                       selectTokens.
                       toString().replace('[', ' ').replace(']',
                                                            ' ') +
                       "from" + fromTokens.
                       toString().replace('[', ' ').replace(']', ' ');
        // The where clause is left out when there are no expressions; for ["a", "b"] it becomes
        // "where a and b ".
        if (whereExprs.size() > 0) {
            query +=
                    "where " + String.join(" and ", whereExprs) + " ";
        }

        return query;
    }
    
    /**
     * The window expression is added before the others so its placeholder is index 1, which
     * receives the geometry converted by JGeometry.store.
     */
    protected OracleResultSet getThemeDataResultSet(JGeometry geometry, boolean clobTexture) {
        Vector<String> selectTokens = new Vector<String>();
        Vector<String> fromTokens = new Vector<String>();
        Vector<String> whereExprs = new Vector<String>();
        
        specifyQueryWindow(whereExprs);
        String query = getThemeDataQuery(clobTexture, selectTokens, fromTokens, whereExprs);
		
         try{
		  // A new callable statement is prepared on every call.
		  OracleCallableStatement cstm=(OracleCallableStatement)Vis3DSchema.getSchema().getConnection().prepareCall(query);
		  cstm.setObject(1,JGeometry.store(geometry,Vis3DSchema.getSchema().getConnection()));
		  return (OracleResultSet)cstm.executeQuery();
         }catch(java.sql.SQLException sqlEx)
         {
		   sqlEx.printStackTrace();
		   throw new RuntimeException(sqlEx);
         }
    }


  /**
   * Builds the detail query filtered by the generalization foreign key, with its single
   * placeholder at index 1.
   */
  protected OraclePreparedStatement getThemeDataPreparedStatement_Int(boolean clobTexture) throws java.sql.SQLException
  {
    Vector<String> selectTokens = new Vector<String>();
    Vector<String> fromTokens = new Vector<String>();
    Vector<String> whereExprs = new Vector<String>();
    
    //the where clause for retrieving the detail is based on the foreign key
    specifyGeneralizedFeatureId(whereExprs);
    String query = getThemeDataQuery(clobTexture, selectTokens, fromTokens, whereExprs);
    OraclePreparedStatement pstmStatement =
              (OraclePreparedStatement)Vis3DSchema.getSchema().getConnection().prepareStatement(query);
    return pstmStatement;
  }

 /**
  * Looks up the statement cached for this clobTexture value, builds it on first use, then rebinds
  * the id; a null id throws NullPointerException on unboxing.
  */
 protected OracleResultSet getThemeDataResultSet_Detail(Long id, boolean clobTexture) {
    try {
            OraclePreparedStatement pstmStatement =
                m_themeDataQueryStatements.get("getThemeDataResultSet_Int" + clobTexture);
            if (pstmStatement == null) {
              pstmStatement = getThemeDataPreparedStatement_Int(clobTexture);
              m_themeDataQueryStatements.put("getThemeDataResultSet_Int" + clobTexture, pstmStatement);
            }

          pstmStatement.setLong(1, id);
          return (OracleResultSet)pstmStatement.executeQuery();
    }
      catch (SQLException e) {
          e.printStackTrace();
          throw new RuntimeException(e);
      }
  }

    /**
     * No placeholders remain because the center is part of the SQL text, so a plain statement is
     * enough.
     */
    protected OracleResultSet getThemeDataResultSet(Vis3dNavigation.Point3dSdo nnCenter, boolean clobTexture) {
      Vector<String> selectTokens = new Vector<String>();
      Vector<String> fromTokens = new Vector<String>();
      Vector<String> whereExprs = new Vector<String>();

      specifyNNCenter(whereExprs, nnCenter);
      String query = getThemeDataQuery(clobTexture, selectTokens, fromTokens, whereExprs);

      try {                             
        OracleStatement ostm =
         (OracleStatement)Vis3DSchema.getSchema().getConnection().createStatement();
        return (OracleResultSet)ostm.executeQuery(query);
      } catch (SQLException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }

    /**
     * No where expressions are added, so the query returns every row of the base table together
     * with its joined texture rows.
     */
    protected OracleResultSet getThemeDataResultSet(boolean clobTexture) {
        Vector<String> selectTokens = new Vector<String>();
        Vector<String> fromTokens = new Vector<String>();
        Vector<String> whereExprs = new Vector<String>();

        String query = getThemeDataQuery(clobTexture, selectTokens, fromTokens, whereExprs);

        try {                             
            OracleStatement ostm =
                (OracleStatement)Vis3DSchema.getSchema().getConnection().createStatement();
            return (OracleResultSet)ostm.executeQuery(query);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
