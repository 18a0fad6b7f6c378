package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind PROJECTED: coordinates used as they are.
 */
public class Vis3dNavigationProjected extends Vis3dNavigationXY
{
}
