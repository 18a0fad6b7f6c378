package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind VERTICAL: coordinates used as they are.
 */
public class Vis3dNavigationVertical extends Vis3dNavigationXY
{
}
