/*
 * Navigation for a spherical earth in which SDO points are longitude and latitude in degrees plus
 * a height in metres, and local points are Cartesian coordinates centred on the earth's centre.
 * The two transforms convert between these systems in place, and mouse picking and the orbit setup
 * work in local space. Pan steps, zoom and rotation speeds are all scaled by the eye height, with
 * each pan step a quarter of that height measured along the surface. pan reads the eye and center
 * from the shared WrapVis3D.WRAPPER canvas and animates toward the new location.
 */
package oracle.spatial.sdovis3d;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;

import javax.vecmath.Matrix3d;

import oracle.spatial.sdovis3d.db.DbViewpoint;

public class Vis3dNavigationLonLat extends Vis3dNavigation
{

// Earth radius in metres
private static final double EARTH_RADIUS = 6.378137E06;

/**
 * Converts SDO coordinates to a J3dLocal coordinate system.
 */
public void tfmSdoToJ3dLocalCS(double [] p3, int ix)
{
  final double r = EARTH_RADIUS;
  // Reads lon, lat and height from p3[ix..ix+2] and overwrites the same three slots, converting
  // degrees to radians first.
  final double lon =     p3[ix+0] * Math.PI/180.;
  final double lat =     p3[ix+1] * Math.PI/180.;
  final double z   =     p3[ix+2];
  // For example, lon 0, lat 0, height 0 gives (6378137, 0, 0); lat 90 puts the whole r+z on the
  // third axis.
  final double x = (r+z) * Math.cos(lat) * Math.cos(lon);
  final double y = (r+z) * Math.cos(lat) * Math.sin(lon);
  final double h = (r+z) * Math.sin(lat);
  p3[ix+0] = x;
  p3[ix+1] = y;
  p3[ix+2] = h;
}

/**
 * Converts J3dLocal coordinates to a SDO coordinate system.
 */
public void tfmJ3dLocalCSToSdo(double [] p3, int ix)
{
  //  L O N
  //
  //  tan lon = y/ x;
  //
  //    Does not work when X=Y=0.0
  //    Does not work when the point is on Earth's rotation axis 
 
  final double x    = p3[ix+0];
  final double y    = p3[ix+1];
  final double z    = p3[ix+2];
  // atan2 returns (-pi, pi], so the longitude written back lies in (-180, 180].
  final double lon  = ( Math.atan2 ( y,x ) );

  // y/sin(lon) recovers the horizontal distance from the axis, (r+z)*cos(lat); where sin(lon) is
  // zero, x/cos(lon) recovers it instead.
  final double lat = (Math.sin(lon)==0.)?(Math.atan2 (z,x/Math.cos(lon))):(Math.atan2 (z,y/Math.sin(lon)));
  // Height is the distance from the earth's centre minus the radius; the point (6378137, 0, 0)
  // maps back to lon 0, lat 0, height 0.
  final double h    =  Math.sqrt(x*x+y*y+z*z)- EARTH_RADIUS ;
  p3[ix+0] = lon * 180/Math.PI;  
  p3[ix+1] = lat * 180/Math.PI;   
  p3[ix+2] = h;
}


public void updateOrbitControls(
  OrbitBehavior              b,
  DbViewpoint                vp,
  Point3dSdo                 eyeSdoLocation,
  Point3dSdo                 centerSdoLocation_ignrd
) { 

  // Zoom and rotation speed grow with eye height; for an eye one earth radius up, the zoom factor
  // is 0.2*0.5 = 0.1 and both rotation factors are 0.07.
  b.setProportionalZoom(true);
  // The minimum radius and the translation factors are divided by the same getFactor() value.
  b.setMinRadius      (EARTH_RADIUS     /getFactor());
  b.setZoomFactor     (0.2  *eyeSdoLocation.getZ()
                                      /(EARTH_RADIUS+eyeSdoLocation.getZ()));
  b.setRotXFactor     (0.07 *eyeSdoLocation.getZ()/EARTH_RADIUS);
  b.setRotYFactor     (0.07 *eyeSdoLocation.getZ()/EARTH_RADIUS);
  b.setTransXFactor   (0.07 *eyeSdoLocation.getZ()
                              /getFactor());
  b.setTransYFactor   (0.07 *eyeSdoLocation.getZ()
                              /getFactor());
  b.setRotationCenter (ORIGIN);

} /* end of   updateOrbitControls () */




/**
 * Pans along the great circle in the Spherical SDO coordinaet system 
 * 
 * @param azimuth - direction angle in radians, 0=due north, pi/2=east-west
 */
public void pan(double azimuth)
{

  Point3dSdo eyeSdoLocation     = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
  Point3dSdo centerSdoLocation  = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
  // gamma_ is the pan step as an angle at the earth's centre: a quarter of the eye height, in
  // radians of arc.
  double gamma_ = (0.25* eyeSdoLocation.z) 
                          / EARTH_RADIUS;  
  double ang_from_pole = Math.PI * (90.-    eyeSdoLocation.y) /180.;
  // Spherical law of cosines gives the new angle from the pole; the law of sines below gives the
  // change in longitude. For gamma_ 0.1 at the equator heading north, theta is pi/2-0.1, so the
  // latitude becomes about 5.73 degrees and alpha is 0.
  double pan_angle_theta = Math.acos ( Math.cos(gamma_)*Math.cos(ang_from_pole)
                   + Math.sin(ang_from_pole)*Math.sin(gamma_)*Math.cos(azimuth));
  // asin limits alpha to [-pi/2, pi/2], so one pan step changes longitude by at most 90 degrees.
  double alpha = Math.asin ( Math.sin (gamma_) 
                                 * Math.sin ( azimuth ) / Math.sin(pan_angle_theta));
  Point3dSdo sdoLoc2 = new Point3dSdo(  alpha*180./Math.PI  + eyeSdoLocation.x, 
                                  90. - pan_angle_theta    *180./Math.PI,
                                              eyeSdoLocation.z);
  interpolateSdoAnimation (
    eyeSdoLocation, centerSdoLocation,
    sdoLoc2,
    new Point3dSdo(sdoLoc2.x,sdoLoc2.y,sdoLoc2.z*0.5), 
    1000,  // durationMillis
    false  // accelerateFocussingOnTarget
  );
}



public  Point3dSdo  panNS  (Point3dSdo pt, boolean b)
{
  final double dist      = pt.z*0.25;
  // Converts metres of arc to degrees: pi*r/180 is about 111319.5 m per degree, so an eye height
  // of about 445278 m moves one degree.
  final double dist_deg  = dist/(Math.PI*EARTH_RADIUS) * 180.;
  double lat = (b)?(pt.y+dist_deg):(pt.y - dist_deg);
 
  // Latitude is clamped to the poles, while longitude is left unchanged.
  if( lat > 90.0)
    {
      lat = 90.0;
    }
  
  if( lat < -90.0)
    {
      lat = -90.0;
    }
  return new Point3dSdo (pt.x,lat,pt.z);

}

public  Point3dSdo    panEW  (Point3dSdo  pt, boolean b)
{
  double dist      = pt.z*0.25;
  // The circle of latitude shrinks with cos(lat), so at latitude 60 the same distance covers twice
  // as many degrees as at the equator.
  double circle_of_latitude = 2.0 * Math.PI * EARTH_RADIUS
                              * Math.cos(( Math.PI / 180.0 ) * pt.y);
  double dist_deg  = dist/circle_of_latitude * 360.0;
  double lon = (b)?(pt.x+dist_deg):(pt.x - dist_deg);
  return new Point3dSdo (lon,pt.y,pt.z);
}

public Point3dSdo  tiltCenter(
  Point3dSdo    eyeSdoLocation, 
  Point3dSdo    rotationCenterSdoLocation, 
  double        rotateXby, 
  double        rotateYby 
) {
    
  Vector3dSdo        degreeCorrectedCenterOfRotationVector
                                   = new Vector3dSdo ( rotationCenterSdoLocation );
  double             earthSphereCircumferenceAtEyeLocation
                                   = 2. * Math.PI * (  EARTH_RADIUS+ eyeSdoLocation.getZ() ) ;

  // The offset from eye to center is converted from degrees to metres, using the circumference at
  // the eye's radius divided by 360, and x is also scaled by cos(lat); z stays in metres.
  degreeCorrectedCenterOfRotationVector.       sub(eyeSdoLocation);
  degreeCorrectedCenterOfRotationVector.setX
                (  degreeCorrectedCenterOfRotationVector.x* ( earthSphereCircumferenceAtEyeLocation / 360. ) * Math.cos( Math.PI /180. * eyeSdoLocation.y ));
  degreeCorrectedCenterOfRotationVector.setY
                (  degreeCorrectedCenterOfRotationVector.y* ( earthSphereCircumferenceAtEyeLocation / 360. ) );

  Matrix3d rotationMatrix=new Matrix3d();
  // Only one rotation is applied, and a nonzero rotateXby takes precedence over rotateYby.
  if ( rotateXby != 0.)
    {
       rotationMatrix.rotX ( rotateXby );
    } else {
       rotationMatrix.rotY ( rotateYby );
    }
  rotationMatrix.transform (
    degreeCorrectedCenterOfRotationVector
  );

  // Divides by the same factors to convert the rotated offset back to degrees before adding it to
  // the eye.
  degreeCorrectedCenterOfRotationVector.setX(
                            degreeCorrectedCenterOfRotationVector.x/( earthSphereCircumferenceAtEyeLocation/360. * Math.cos ( Math.PI/180. * eyeSdoLocation.y )));
  degreeCorrectedCenterOfRotationVector.setY(
                            degreeCorrectedCenterOfRotationVector.y/( earthSphereCircumferenceAtEyeLocation/360. )); 

  Point3dSdo res = new Point3dSdo();
  res.add(eyeSdoLocation, degreeCorrectedCenterOfRotationVector);
  return res;
}


public Point3dSdo tfmMouseLocationToSdoAssumingHeight0(
  Point3dJ3dLocal     eyeOrigin,
  Point3dJ3dLocal     mouseJ3dLocation
) {

  Vector3dJ3dLocal xlatedPointDescribingMouseEvent =  new Vector3dJ3dLocal(mouseJ3dLocation);
  
  xlatedPointDescribingMouseEvent   .sub( eyeOrigin );
  xlatedPointDescribingMouseEvent   .normalize();
  
  // o points from the eye to the sphere's centre at the origin, and l is the unit line of sight.
  Vector3dJ3dLocal  o  = new Vector3dJ3dLocal(  -eyeOrigin.x,  -eyeOrigin.y,  -eyeOrigin.z);
  double            r  = EARTH_RADIUS;
  
  Vector3dJ3dLocal  l  =  xlatedPointDescribingMouseEvent;
  
  double  o_dot_l = o.dot(l);
  
  // nearer intersection of the line of sight with the sphere of radius r
  double u = o_dot_l - Math.sqrt( o_dot_l*o_dot_l - o.dot(o) + r*r);

  double pt [ ] = new double[] {
    eyeOrigin.getX() + u * l.getX(),
    eyeOrigin.getY() + u * l.getY(),
    eyeOrigin.getZ()  + u * l.getZ() 
  };
  tfmJ3dLocalCSToSdo(pt, 0);
  return new Point3dSdo (pt);
}



public void interpolateSingleSdoPointConsideringPoles(
  Point3dSdo p0
, Point3dSdo p1
, double     t
, Point3dSdo tgt
){
  // When longitudes differ by more than 180 degrees, the western one is shifted by 360 so
  // interpolation crosses the 180 meridian the short way. With p0.x 170 and p1.x -170, p1 becomes
  // 190, and t = 0.75 gives 185, which is folded to -175.
  if(( p1.x - p0.x )>180.){
      tgt.interpolate(
        new Point3dSdo(p0.x+360., p0.y, p0.z), p1, t
      );
    if(tgt.x >180.) tgt.setX(tgt.x-360.);
  } else if
     (( p0.x - p1.x )>180.){
     tgt.interpolate(p0,
          new Point3dSdo(p1.x+360., p1.y, p1.z)
          , t
        );
     if(tgt.x >180.) tgt.setX(tgt.x-360.);
  } else {
     tgt.interpolate(p0, p1, t);
  }

} /* end of interpolateSingleSdoPointConsideringPoles() */


public void fixCoordinatesBeyondPoles(Point3dSdo tgt2){
  // Wraps by a single turn only, so 190 becomes -170 but 550 becomes 190.
  if( tgt2.x >180.  ) tgt2.setX(tgt2.x -360.);
  if( tgt2.x <-180. ) tgt2.setX(tgt2.x +360.);
}


} /* end of class */
