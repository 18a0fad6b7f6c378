/*
 * Builds a one-vertex point shape from the geometry's separate point field instead of its ordinate
 * array, reusing the grey colour and three-pixel size inherited from the multipoint loader.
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

public class GeometryLoader_3001 extends GeometryLoader_3005 implements GeometryLoader
{
	/** The static instance to be called by other classes. */
	public static final GeometryLoader_3001 LOADER = new GeometryLoader_3001();

	@Override
	public Node loadNode(
		JGeometry theGeoObject,
		DbSrid srid, Appearance app,
		float[] textureCoords, Color3b defaultColor,
		boolean loadColors, boolean loadTextures,
		boolean generateNormals
	)
	{
		TempGeomRepresentation tempGeom = new TempGeomRepresentation();
		// A geometry without a point field yields null instead of a shape.
		if( theGeoObject.getPoint() == null )
			return null;
		tempGeom.addCoordinates( theGeoObject.getPoint()[0], theGeoObject.getPoint()[1], theGeoObject.getPoint()[2], srid);
		
		double[] coords = tempGeom.createCoordinateArray();

		PointArray pArray = new PointArray(1, GeometryArray.COORDINATES|GeometryArray.COLOR_3 );
		pArray.setCoordinates(0, coords, 0, 1);
		// The inherited grey is always used; defaultColor, loadColors and the texture arguments
		// are ignored.
		pArray.setColor( 0, defaultPointColor );

		PointAttributes pointAttr = new PointAttributes();
		pointAttr.setPointSize(defaultPointSize);
		app.setPointAttributes(pointAttr);

		Shape3D shape = new Shape3D(pArray, app );
		return shape;
	}
	
	/**
	 * No element-info walk happens here, so asking for an element loader throws.
	 */
	@Override
	public ElementLoader getFirstElementLoader( int elemType, int interpretation )
	{
		throw new RuntimeException();
	}
}
