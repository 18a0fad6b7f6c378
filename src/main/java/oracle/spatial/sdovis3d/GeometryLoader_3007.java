package oracle.spatial.sdovis3d;

/**
 * Loads a multipolygon: GeometryLoader_3003 already triangulates the polygons of every 1003, 1006, 1007
 * and 1008 element.
 */
public class GeometryLoader_3007 extends GeometryLoader_3003 implements GeometryLoader
{
	public static final GeometryLoader_3007 LOADER = new GeometryLoader_3007();
}
