package oracle.spatial.sdovis3d;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;
import javax.vecmath.Color3b;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * Turns a feature of one SDO gtype into a Java 3D node. Loaders that walk the elem info start
 * with the element loader of the first triplet.
 */
public interface GeometryLoader
{
	public Node loadNode(
		JGeometry theGeoObject,
		DbSrid srid, Appearance app,
		float[] textureCoords, Color3b defaultColor,
		boolean loadColors, boolean loadTextures,
		boolean generateNormals
	);

	public ElementLoader getFirstElementLoader( int elemType, int interpretation );
}
