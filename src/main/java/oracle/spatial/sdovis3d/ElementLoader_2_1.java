package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * A line string given vertex by vertex. Each segment's two end points are added in turn, as the
 * LineArray of GeometryLoader_3002 takes them pairwise.
 */
public class ElementLoader_2_1 extends ElementLoaderBaseImpl
{
	public static final ElementLoader_2_1 LOADER = new ElementLoader_2_1();

	public void loadCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
		double[] ords = feature.getOrdinatesArray();
		int end = getOrdEndPos( feature, elemInfoIndex );
		for ( int j = getOrdStartPos( feature, elemInfoIndex ); j+3 < end; j += 3 )
		{
			tempGeom.addCoordinates( ords[j+0], ords[j+1], ords[j+2], srid );
			tempGeom.addCoordinates( ords[j+3], ords[j+4], ords[j+5], srid );
		}
	}

	public ElementLoader getSubsequentElementLoader( int elemType, int interpretation )
	{
		return GeometryLoader_3002.LOADER.getFirstElementLoader( elemType, interpretation );
	}
}
