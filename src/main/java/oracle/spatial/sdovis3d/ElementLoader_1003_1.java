package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * A polygon ring given vertex by vertex; it starts a new polygon.
 */
public class ElementLoader_1003_1 extends ElementLoaderBaseImpl
{
	public static final ElementLoader_1003_1 LOADER = new ElementLoader_1003_1();

	public void loadCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
		addPolygon( feature.getOrdinatesArray(), getOrdStartPos( feature, elemInfoIndex ), getOrdEndPos( feature, elemInfoIndex ), srid, textureCoords, tempGeom, loadTextures );
	}

	/**
	 * Adds the vertices ords[start..end) as the ring of a new polygon, each with its texture pair
	 * when textures are loaded.
	 */
	static void addPolygon( double[] ords, int start, int end, DbSrid srid, float[] textureCoords, TempGeomRepresentation tempGeom, boolean loadTextures )
	{
		tempGeom.addPolygon();
		for ( int j = start; j < end; j += 3 )
		{
			tempGeom.addCoordinates( ords[j+0], ords[j+1], ords[j+2], srid );
			if ( loadTextures )
				tempGeom.addTextureCoordinates( textureCoords );
		}
	}

	public ElementLoader getSubsequentElementLoader( int elemType, int interpretation )
	{
		return GeometryLoader_3003.LOADER.getFirstElementLoader( elemType, interpretation );
	}
}
