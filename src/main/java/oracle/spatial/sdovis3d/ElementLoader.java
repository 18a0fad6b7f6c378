package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * Loads the vertices of one element, the elem info triplet at elemInfoIndex, into a
 * TempGeomRepresentation, and names the loader of the element that follows.
 */
public interface ElementLoader
{
	public void loadCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures );

	/**
	 * Null when the triplet at elemInfoIndex is the last one.
	 */
	public ElementLoader getSubsequentElementLoader( JGeometry feature, DbSrid srid, int elemInfoIndex );

	public ElementLoader getSubsequentElementLoader( int elemType, int interpretation );
}
