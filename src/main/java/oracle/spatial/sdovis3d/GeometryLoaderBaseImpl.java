/*
 * Walks a geometry's element-info triplets, letting the element loader chosen for each triplet add
 * its coordinates to one shared temporary representation.
 */
package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

public abstract class GeometryLoaderBaseImpl implements GeometryLoader
{
public final ElementLoader getFirstElementLoader( JGeometry feature )
	{
		return getFirstElementLoader(feature.getElemInfo()[1], feature.getElemInfo()[2]);
	}

public final void loadAllCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
	
		ElementLoader elementLoader = getFirstElementLoader(feature);
		int index = 0;
		while ( elementLoader != null )
		{
			elementLoader.loadCoordinates(feature, srid, textureCoords, index, tempGeom, loadColors, loadTextures);
			elementLoader = elementLoader.getSubsequentElementLoader(feature, srid, index);
			// Triplets are offset, element type, interpretation, so index advances by 3; the walk
			// ends when no subsequent loader is returned.
			index += 3;
		}
	}
}
