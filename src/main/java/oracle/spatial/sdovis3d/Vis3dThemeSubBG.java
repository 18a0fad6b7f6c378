/*
 * Scene-graph group at a nesting level, where each added feature gets a distance LOD that chooses
 * between a new, empty group one level deeper (child 0) and the feature itself (child 1) by the
 * viewer's distance from the feature's center. Each LOD starts with its threshold cut to a
 * hundredth, and it is scheduled only within the feature's less-detail distance. The children
 * capabilities let the deeper groups be filled later.
 */
package oracle.spatial.sdovis3d;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;

public class Vis3dThemeSubBG extends BranchGroup
{

  public final int                           m_level;
  public final Vis3dThemeSubSubLOD           m_parentLOD;

  public Vis3dThemeSubBG(int level, Vis3dThemeSubSubLOD parentLOD)
  {
    super();
    setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    m_level = level;
    m_parentLOD = parentLOD;
  }


  public void addFeature(Vis3dFeatureBG fb)
  {
    
    final Vis3dThemeSubSubLOD lod = new Vis3dThemeSubSubLOD(
      new float [] { (float) fb.getJ3DLocalDistanceTriggeringMoreDetail() },
      new Point3f(fb.getJ3DLocalCenter()),  this
    );

    // Cuts the switching distance to a hundredth, so the deeper group is chosen only much nearer,
    // until revertDistance restores it.
    lod.temporarilyReduceDistance();

    final Switch sw = lod.createSwitch(fb, this);
    lod.addSwitch(sw);

    double unLOD_distPrefetch 
       = fb.getJ3DLocalDistanceTriggeringLessDetail();
    // When the less-detail distance is NaN, 1e10 is used as the scheduling radius instead.
    if (Double.isNaN(unLOD_distPrefetch)) 
                      { unLOD_distPrefetch = 10000000000.;  }
    lod.setSchedulingBounds(
                  new BoundingSphere(
                                fb.getJ3DLocalCenter()
                              , unLOD_distPrefetch
                              )
                );

    // The LOD and the switch it drives are attached together under one group, and only then is
    // that group added here.
    final BranchGroup inner = new BranchGroup();
    inner.addChild(lod);
    inner.addChild(sw);
    addChild(inner);
                 
  }

}
