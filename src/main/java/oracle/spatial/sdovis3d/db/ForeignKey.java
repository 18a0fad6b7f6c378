/*
 * Resolves one named foreign-key constraint, given its owner, into the source table and column and
 * the referenced owner, table and column, by querying the Oracle dictionary views.
 * prepareStatements must be called once before any instance is constructed, since every
 * constructor reuses the one shared prepared statement. The query yields one row per key column
 * position. The constructor rejects more than one row, so only single-column keys can be
 * represented.
 */
package oracle.spatial.sdovis3d.db;

import java.sql.SQLException;
import java.util.regex.Pattern;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

public class ForeignKey {

  private final String m_sourceTable;
  private final String m_targetTable;
  private final String m_sourceColumn;
  private final String m_targetColumn;
  private final String m_sourceTableOwner;
  private final String m_targetTableOwner;

  /**
   * ALL_CONSTRAINTS joined with ALL_CONS_COLUMNS for the columns
   * participating in the foreign key.
   */
  //   note that for this query we compare the position of the item in the foreign key
  private static final String m_queryStringForeignKey = 
    "select\n"+
    "  ucc.table_name, ucc.column_name,\n"+
    "  ucc2.table_name, ucc2.column_name,\n"+
    "  uc.r_owner\n"+ 
    "from\n"+
    "  all_constraints uc,\n"+
    "  all_cons_columns ucc,\n"+
    "  all_cons_columns ucc2\n"+
    "where\n"+
    "  uc.constraint_name = ? and\n"+
    "  uc.owner = ? and\n"+
    "  ucc.constraint_name  = uc.constraint_name and\n"+
    "  ucc.owner = uc.owner and\n"+
    "  ucc2.constraint_name = uc.r_constraint_name and\n"+
    "  ucc2.owner = uc.r_owner and\n"+
    "  ucc2.position = ucc.position\n"+
    "order by\n"+
    "  ucc.position\n";
  /**
   * Null until prepareStatements runs; constructing a ForeignKey before that fails with a
   * NullPointerException.
   */
  private static OraclePreparedStatement m_queryStmForeignKey;
  
  public static void prepareStatements() {
    try {
      m_queryStmForeignKey = (OraclePreparedStatement)Vis3DSchema.getSchema().
          getConnection().prepareStatement(m_queryStringForeignKey);
    } catch( SQLException e) {
        throw new RuntimeException( e);
    }
  }

  /**
   * Binds the constraint name and owner, then reads exactly one row; temporaries are used so the
   * final fields are assigned once, after both row-count checks pass.
   */
  public ForeignKey(String ref_constraintName, String sourceTableOwner) {
    String sourceTable=null;
    String targetTable=null;
    String sourceColumn=null;
    String targetColumn=null;
    String targetTableOwner=null;
    
    this.m_sourceTableOwner = sourceTableOwner;
    
    try {

      m_queryStmForeignKey.setString(1, ref_constraintName);
      m_queryStmForeignKey.setString(2, this.m_sourceTableOwner);

      final OracleResultSet ors = (OracleResultSet)m_queryStmForeignKey.executeQuery();

      // With no matching row, the error message shows the query with both placeholders replaced by
      // the quoted arguments, so it can be run by hand.
      if( ors.next()) {
        sourceTable = ors.getString( 1);
        sourceColumn = ors.getString( 2);
        targetTable = ors.getString( 3);
        targetColumn = ors.getString( 4);
        targetTableOwner = ors.getString( 5);
      }
      else
        throw new RuntimeException( "No result found for foreign key '"+
            this.m_sourceTableOwner+"."+ref_constraintName+"': "+
            m_queryStringForeignKey
                .replaceFirst(Pattern.quote("?"), "'"+ref_constraintName+"'")
                .replaceFirst(Pattern.quote("?"), "'"+this.m_sourceTableOwner+"'"));
      // A second row, e.g. from a two-column key, is reported the same way as an error.
      if( ors.next())
        throw new RuntimeException( "More than one result found for foreign key '"+
            this.m_sourceTableOwner+"."+ref_constraintName+"': "+
            m_queryStringForeignKey
                .replaceFirst(Pattern.quote("?"), "'"+ref_constraintName+"'")
                .replaceFirst(Pattern.quote("?"), "'"+this.m_sourceTableOwner+"'"));

      this.m_sourceTable = sourceTable;
      this.m_targetTable = targetTable;
      this.m_sourceColumn = sourceColumn;
      this.m_targetColumn = targetColumn;
      this.m_targetTableOwner = targetTableOwner;
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public String getSourceTableOwner(){
    return this.m_sourceTableOwner;
  }
  public String getSourceTable(){
    return this.m_sourceTable;
  }
  /**
   * Gives the owner-qualified name, e.g. OWNER.TABLE; the target variant uses the owner read from
   * r_owner.
   */
  public String getQualifiedSourceTable(){
    return getSourceTableOwner()+"."+getSourceTable();
  }
  public String getTargetTableOwner(){
    return this.m_targetTableOwner;
  }
  public String getTargetTable(){
    return this.m_targetTable;
  }
  public String getQualifiedTargetTable(){
    return getTargetTableOwner()+"."+getTargetTable();
  }
  public String getSourceColumn(){
    return this.m_sourceColumn;
  }
  public String getTargetColumn(){
    return this.m_targetColumn;
  }

  @Override
  public String toString() {
    // Shows tables and columns without owners, e.g. (ORDERS:CUST_ID > CUSTOMERS:ID).
    return "("+m_sourceTable+":"+m_sourceColumn+" > "+m_targetTable+":"+m_targetColumn+")";
  }

}
