package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind COMPOUND PROJECTED: coordinates used as they are.
 */
public class Vis3dNavigationCompoundProjected extends Vis3dNavigationXY
{
}
