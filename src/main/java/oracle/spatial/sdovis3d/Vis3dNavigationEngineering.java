package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind ENGINEERING: coordinates used as they are.
 */
public class Vis3dNavigationEngineering extends Vis3dNavigationXY
{
}
