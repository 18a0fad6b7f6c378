package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind GEOCENTRIC: x, y and z are already Cartesian.
 */
public class Vis3dNavigationGeocentric extends Vis3dNavigationXY
{
}
