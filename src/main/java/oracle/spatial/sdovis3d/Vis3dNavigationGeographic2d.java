package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind GEOGRAPHIC2D: longitude and latitude in degrees.
 */
public class Vis3dNavigationGeographic2d extends Vis3dNavigationLonLat
{
}
