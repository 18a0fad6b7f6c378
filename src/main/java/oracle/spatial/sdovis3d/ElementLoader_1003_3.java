package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * A rectangle given by two corners. Corners of equal height give a horizontal rectangle;
 * otherwise the rectangle stands upright on the line between the two corners. It is added as its
 * four corners and the closing one, a new polygon.
 */
public class ElementLoader_1003_3 extends ElementLoaderBaseImpl
{
	public static final ElementLoader_1003_3 LOADER = new ElementLoader_1003_3();

	public void loadCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
		double[] o = feature.getOrdinatesArray();
		int j = getOrdStartPos( feature, elemInfoIndex );
		addRectangle( o[j+0], o[j+1], o[j+2], o[j+3], o[j+4], o[j+5], srid, textureCoords, tempGeom, loadTextures );
	}

	static void addRectangle( double x1, double y1, double z1, double x2, double y2, double z2, DbSrid srid, float[] textureCoords, TempGeomRepresentation tempGeom, boolean loadTextures )
	{
		double[] corners = ( z1 == z2 )
			? new double[]{ x1,y1,z1, x2,y1,z1, x2,y2,z1, x1,y2,z1, x1,y1,z1 }
			: new double[]{ x1,y1,z1, x2,y2,z1, x2,y2,z2, x1,y1,z2, x1,y1,z1 };
		ElementLoader_1003_1.addPolygon( corners, 0, corners.length, srid, textureCoords, tempGeom, loadTextures );
	}

	public ElementLoader getSubsequentElementLoader( int elemType, int interpretation )
	{
		return GeometryLoader_3003.LOADER.getFirstElementLoader( elemType, interpretation );
	}
}
