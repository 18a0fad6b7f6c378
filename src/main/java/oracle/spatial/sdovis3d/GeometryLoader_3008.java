package oracle.spatial.sdovis3d;

/**
 * Loads a solid: GeometryLoader_3003 already triangulates the polygons of every 1003, 1006, 1007
 * and 1008 element.
 */
public class GeometryLoader_3008 extends GeometryLoader_3003 implements GeometryLoader
{
	public static final GeometryLoader_3008 LOADER = new GeometryLoader_3008();
}
