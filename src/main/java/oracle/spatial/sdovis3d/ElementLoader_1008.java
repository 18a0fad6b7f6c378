package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * A composite solid of the next n solids. It has no vertices of its own.
 */
public class ElementLoader_1008 extends ElementLoaderBaseImpl
{
	public static final ElementLoader_1008 LOADER = new ElementLoader_1008();

	public void loadCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
		// The elements that follow are walked and loaded by GeometryLoaderBaseImpl.
	}

	public ElementLoader getSubsequentElementLoader( int elemType, int interpretation )
	{
		return GeometryLoader_3003.LOADER.getFirstElementLoader( elemType, interpretation );
	}
}
