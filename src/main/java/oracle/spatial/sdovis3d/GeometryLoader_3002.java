/*
 * Builds a line shape: coordinates for every element are gathered through the inherited
 * element-loader walk and put in a LineArray with one grey colour per vertex.
 */
package oracle.spatial.sdovis3d;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3b;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

public class GeometryLoader_3002 extends GeometryLoaderBaseImpl implements GeometryLoader
{
	public static final GeometryLoader_3002 LOADER = new GeometryLoader_3002();
	public static final Color3b defaultLineColor = new Color3b( (byte)127, (byte)127, (byte)127 );


	public Node loadNode(
		JGeometry theGeoObject,
		DbSrid srid, Appearance app,
		float[] textureCoords, Color3b defaultColor,
		boolean loadColors, boolean loadTextures,
		boolean generateNormals
	)
	{
		TempGeomRepresentation tempGeom = new TempGeomRepresentation();
		loadAllCoordinates( theGeoObject, srid, textureCoords, tempGeom, loadColors, loadTextures );
		
		double[] coords = tempGeom.createCoordinateArray();

		// Coordinates are x,y,z triples, so 12 doubles give 4 vertices; LineArray draws each
		// consecutive vertex pair as its own segment, so those 4 vertices make 2 segments.
		LineArray lArray = new LineArray( coords.length/3, GeometryArray.COORDINATES|GeometryArray.COLOR_3 );

		lArray.setCoordinates(0, coords, 0, coords.length/3);

		for ( int i = 0; i < coords.length/3; i++ )
		{
			// defaultColor is not used; every vertex gets the fixed grey.
			lArray.setColor(i, defaultLineColor);
		}

		final Shape3D shape = new Shape3D(lArray, app);
		return shape;
	}	
	
	@Override
	public ElementLoader getFirstElementLoader( int elemType, int interpretation )
	{
		// Only element type 2 with interpretation 1, a straight-segment line string, is accepted;
		// any other pair throws.
		switch ( elemType )
		{
		case 2:
			switch ( interpretation )
			{
			case 1:
				return ElementLoader_2_1.LOADER;
			default:
				throw new RuntimeException();
			}
		default:
			throw new RuntimeException();
		}
	}
}
