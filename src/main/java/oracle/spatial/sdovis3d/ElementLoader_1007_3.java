/*
 * Turns a box element, its minimum and maximum corners in six ordinates, into six rectangles
 * through ElementLoader_1003_3.addRectangle, each appended to the TempGeomRepresentation as a new
 * polygon of five vertices; GeometryLoader_3003 picks the loader for whatever element follows.
 */
package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * A box given by its minimum and maximum corners: its six faces, each a polygon.
 */
public class ElementLoader_1007_3 extends ElementLoaderBaseImpl
{
	public static final ElementLoader_1007_3 LOADER = new ElementLoader_1007_3();

	public void loadCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
		double[] o = feature.getOrdinatesArray();
		int j = getOrdStartPos( feature, elemInfoIndex );
		double x1 = o[j+0], y1 = o[j+1], z1 = o[j+2], x2 = o[j+3], y2 = o[j+4], z2 = o[j+5];
		// bottom, top, then the four walls
		ElementLoader_1003_3.addRectangle( x1, y1, z1, x2, y2, z1, srid, textureCoords, tempGeom, loadTextures );
		ElementLoader_1003_3.addRectangle( x1, y1, z2, x2, y2, z2, srid, textureCoords, tempGeom, loadTextures );
		// The walls pass corners of different heights, so addRectangle stands each one upright on
		// one base edge, walking x1,y1 to x2,y1 to x2,y2 to x1,y2 and back to x1,y1; when z1
		// equals z2 the walls collapse into degenerate flat rectangles.
		ElementLoader_1003_3.addRectangle( x1, y1, z1, x2, y1, z2, srid, textureCoords, tempGeom, loadTextures );
		ElementLoader_1003_3.addRectangle( x2, y1, z1, x2, y2, z2, srid, textureCoords, tempGeom, loadTextures );
		ElementLoader_1003_3.addRectangle( x2, y2, z1, x1, y2, z2, srid, textureCoords, tempGeom, loadTextures );
		ElementLoader_1003_3.addRectangle( x1, y2, z1, x1, y1, z2, srid, textureCoords, tempGeom, loadTextures );
	}

	public ElementLoader getSubsequentElementLoader( int elemType, int interpretation )
	{
		return GeometryLoader_3003.LOADER.getFirstElementLoader( elemType, interpretation );
	}
}
