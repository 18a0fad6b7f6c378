package oracle.spatial.sdovis3d;

/**
 * Navigation for CRS kind COMPOUND GEOGRAPHIC: longitude and latitude in degrees, height in metres.
 */
public class Vis3dNavigationCompoundGeographic extends Vis3dNavigationLonLat
{
}
