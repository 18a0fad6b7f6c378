/*
 * Builds a point-cloud shape from a multipoint geometry by reading point elements straight from
 * the ordinate array, without element loaders, and drawing them as three-pixel points in the
 * default or grey colour.
 */
package oracle.spatial.sdovis3d;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Node;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3b;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

public class GeometryLoader_3005 extends GeometryLoaderBaseImpl implements GeometryLoader
{
	public static final GeometryLoader_3005 LOADER = new GeometryLoader_3005();
	
	public static final Color3b defaultPointColor = new Color3b( (byte)127, (byte)127, (byte)127 );
	public static final int defaultPointSize = 3;


	public Node loadNode(
		JGeometry theGeoObject,
		DbSrid srid, Appearance app,
		float[] textureCoords, Color3b defaultColor,
		boolean loadColors, boolean loadTextures,
		boolean generateNormals
	)
	{
		TempGeomRepresentation tempGeom = new TempGeomRepresentation();
		
		for ( int i = 0; i < theGeoObject.getElemInfo().length; i += 3 )
		{
			int elemType = theGeoObject.getElemInfo()[i+1];
			switch ( elemType )
			{
			case 1:
				// Offsets are 1-based and interpretation is the point count, assuming three
				// ordinates per point: offset 1 with 4 points gives start 0 and end 9, the x of
				// the last point, so the inclusive loop reads 0, 3, 6, 9.
				int startIndex = theGeoObject.getElemInfo()[i+0]-1;
				int endIndex = startIndex + 3 * ( theGeoObject.getElemInfo()[i+2] - 1 );
				for ( int j=startIndex; j<=endIndex; j=j+3 )
					tempGeom.addCoordinates( theGeoObject.getOrdinatesArray()[j+0], theGeoObject.getOrdinatesArray()[j+1], theGeoObject.getOrdinatesArray()[j+2], srid);
				break;
			default:
				// Other element types are skipped with a message, contributing no points.
				System.out.println("Elem type "+elemType+" within gtype 3005 not supported, yet");
			}
		}
		
		double[] coords = tempGeom.createCoordinateArray();

		PointArray pArray = new PointArray( coords.length/3, GeometryArray.COORDINATES|GeometryArray.COLOR_3 );
		pArray.setCoordinates(0, coords, 0, coords.length/3);
		
		for ( int i = 0; i < coords.length/3; i++ )
		{
			pArray.setColor( i, defaultColor == null ? defaultPointColor : defaultColor );
		}
		
		PointAttributes pointAttr = new PointAttributes();
		pointAttr.setPointSize(defaultPointSize);
		app.setPointAttributes(pointAttr);

		Shape3D shape = new Shape3D(pArray, app );
		return shape;
	}
	
	/**
	 * Coordinates are read inline in loadNode, so no element loader exists for this type.
	 */
	@Override
	public ElementLoader getFirstElementLoader( int elemType, int interpretation )
	{
		throw new RuntimeException();
	}
}
