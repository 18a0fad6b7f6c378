/*
 * DistanceLOD that keeps its owning group, builds the two-child switch it drives and counts nested
 * temporary reductions of its single switching distance. It re-registers a wakeup every frame so
 * its distance check runs on each frame.
 */
package oracle.spatial.sdovis3d;

import java.util.Enumeration;

import javax.media.j3d.DistanceLOD;
import javax.media.j3d.Switch;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Point3f;

public class Vis3dThemeSubSubLOD extends DistanceLOD
{

 /**
  * Zero elapsed frames wakes the behavior on every frame; initialize and processStimulus both
  * re-arm it, because a Java 3D behavior gets no further stimuli until wakeupOn is called again.
  */
 private final 
  WakeupOnElapsedFrames  wakeupCondition   =  new WakeupOnElapsedFrames(0);
 public  final Vis3dThemeSubBG m_themeSubBG;

  public Vis3dThemeSubSubLOD(Vis3dThemeSubBG themeSubBG )
  {
    m_themeSubBG = themeSubBG;
  }

  public Vis3dThemeSubSubLOD(float [] farDistances, Vis3dThemeSubBG themeSubBG )
  {
    super (farDistances);
    m_themeSubBG = themeSubBG;
  }


  public Vis3dThemeSubSubLOD(float [] farDistances , Point3f center, Vis3dThemeSubBG themeSubBG)
  {
    super (farDistances, center);
    m_themeSubBG = themeSubBG;
  }

  public Switch createSwitch(Vis3dFeatureBG theFeature, Vis3dThemeSubBG parentBG)
  {
    Vis3dThemeSubBG innerBG = new Vis3dThemeSubBG(parentBG.m_level+1, this);
    // The switch starts on child 1, the feature, and the LOD may change the index later, which
    // needs the write capability.
    Switch ret = new Switch( 1 );
    ret.setCapability(Switch.ALLOW_SWITCH_WRITE);
    ret.addChild(innerBG);
    ret.addChild(theFeature);
    return ret;
  }

  /**
   * Only the first reduction divides by 100 and only the matching last revert multiplies back: 500
   * becomes 5, stays 5 after a second reduction, and returns to 500 after two reverts.
   */
  public int m_distanceReduced = 0;
  public void temporarilyReduceDistance()
  {
    if(m_distanceReduced == 0)
    {
      setDistance(0, getDistance(0)/100.);
    }
    m_distanceReduced++;
  }
  
  
  public void revertDistance()
  {
    m_distanceReduced--;
    if(m_distanceReduced == 0)
    {
      setDistance(0, getDistance(0)*100.);
    }
    // Calling revert more often than reduce throws, and the counter has already been decremented
    // when it does.
    if(m_distanceReduced < 0) throw new RuntimeException();
  }
  

  public void initialize( )
  {
    super.initialize();
    wakeupOn( wakeupCondition);
  }


  public void processStimulus( Enumeration criteria )
  {
      super.processStimulus( criteria );
      wakeupOn( wakeupCondition );
  }

}
