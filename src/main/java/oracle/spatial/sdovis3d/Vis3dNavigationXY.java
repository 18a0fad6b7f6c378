/*
 * Navigation for a flat coordinate system where SDO and local coordinates coincide, so both
 * transforms leave points as they are. Pans shift x or y by a quarter of the eye height in the
 * same units, tilt rotates the eye-to-center offset without any unit conversion, and mouse picking
 * intersects the line of sight with the plane z = 0. Orbit controls use fixed factors and rotate
 * about a point 1000 units below the viewpoint's eye.
 */
package oracle.spatial.sdovis3d;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;

import javax.vecmath.Matrix3d;

import oracle.spatial.sdovis3d.db.DbViewpoint;

public class Vis3dNavigationXY extends  Vis3dNavigation
{


public void updateOrbitControls(
  OrbitBehavior              b, 
  DbViewpoint                vp,
  Point3dSdo                                  eyeSdoLocation,
  Point3dSdo     centerSdoLocationIgnrd // XY mod doesn't use center
) { 


  b.setProportionalZoom(false);
  b.setZoomFactor     (0.1);
  b.setRotXFactor     (0.00010);
  b.setRotYFactor     (0.00010);
  b.setTransXFactor   (0.01);
  b.setTransYFactor   (0.01);
  // The rotation center keeps the eye's x and y and sits at z -1000 in global coordinates.
  b.setRotationCenter (
         new Point3dJ3dGlobal (vp.m_eye.getX(), vp.m_eye.getY() , -1000.)
  );


} /* end of   updateOrbitControls */



public Point3dSdo tfmMouseLocationToSdoAssumingHeight0(
  Point3dJ3dLocal     eyeOrigin,
  Point3dJ3dLocal     mouseJ3dLocation
) {
  Vector3dJ3dLocal lineOfSight = new Vector3dJ3dLocal(mouseJ3dLocation);
  
  lineOfSight.sub(eyeOrigin);
  lineOfSight.normalize();

  

  double elev = eyeOrigin.z;
  double vecz = lineOfSight.z;
  // Distance along the unit line of sight at which z reaches 0; an eye at z 100 with vecz -0.5
  // gives 200.
  double dist = -elev/vecz;

  double [] pt = new double [] {
         eyeOrigin.x + dist * lineOfSight.x,
         eyeOrigin.y + dist * lineOfSight.y,
         eyeOrigin.z + dist * lineOfSight.z
      };
  // The transform is empty here, so the plane point is returned as computed.
  tfmJ3dLocalCSToSdo(pt, 0);
  return new Point3dSdo (pt);
}


public void  tfmSdoToJ3dLocalCS(double [] p3, int ix){}
public void  tfmJ3dLocalCSToSdo(double [] p3, int ix){}


public  Point3dSdo    panNS  (Point3dSdo pt, boolean b)
{
  double dist = pt.z*0.25;
  // y is shifted directly in plane units, with no clamping.
  double lat = (b)?(pt.y+dist):(pt.y - dist);
  return new Point3dSdo (pt.x,lat,pt.z);

}



public  Point3dSdo    panEW  (Point3dSdo pt, boolean b)
{
  double dist = pt.z*0.25;
  double lon = (b)?(pt.x+dist):(pt.x - dist);
  return new Point3dSdo (lon,pt.y,pt.z);
}



public Point3dSdo  tiltCenter(
  Point3dSdo    eyeSdoLocation, 
  Point3dSdo    rotationCenterSdoLocation, 
  double        rotateXby, 
  double        rotateYby 
){   
  Vector3dSdo    degreeCorrectedCenterOfRotationVector
                  = new Vector3dSdo ( rotationCenterSdoLocation );
  degreeCorrectedCenterOfRotationVector.
      sub(eyeSdoLocation);
  Matrix3d              rotationMatrix;
  rotationMatrix=new Matrix3d();
  // A nonzero rotateXby wins, and only one rotation is applied.
  if(rotateXby != 0.)
  { rotationMatrix.rotX( rotateXby );
  } else { rotationMatrix.rotY( rotateYby );
  }
  rotationMatrix.transform(degreeCorrectedCenterOfRotationVector);
  
  
    Point3dSdo res = new Point3dSdo();
    res.add(eyeSdoLocation, degreeCorrectedCenterOfRotationVector);
    return res;
}


} /* end of class */
