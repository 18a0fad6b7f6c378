package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind GEOGRAPHIC3D: longitude and latitude in degrees, height in metres.
 */
public class Vis3dNavigationGeographic3d extends Vis3dNavigationLonLat
{
}
