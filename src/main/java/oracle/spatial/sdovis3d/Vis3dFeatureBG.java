/*
 * A Java 3D branch group for one feature. It stores the feature's tuple as its user data and
 * blocks later replacement, so getTuple's cast stays valid. The constructor converts the
 * geometry's bounding box into local view coordinates, then keeps its center in local and global
 * form along with the distances that trigger more or less detail. The parent accessors walk a
 * fixed scene-graph shape and return null when the shape does not match.
 */
package oracle.spatial.sdovis3d;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;

import oracle.spatial.sdovis3d.db.DbSrid;

public class Vis3dFeatureBG  extends BranchGroup {

	private final double m_localDistanceTriggeringMoreDetail;
	private final double m_localDistanceTriggeringLessDetail;
	private final Vis3dNavigation.Point3dJ3dLocal m_localCenter;
	private final Vis3dNavigation.Point3dJ3dGlobal m_globalCenter;

	@Override
	public void setUserData(Object userData) {
		throw new RuntimeException("Cannot set user data.");
	}

	public Vis3dFeatureBG(SdoIterator.Sdo3dTuple tuple){
		// The super call is needed because this class's own setUserData always throws. The tuple
		// is stored before the null check below.
		super.setUserData(tuple);

		// Lets the group be detached from a live scene graph later.
		setCapability(ALLOW_DETACH);

		if (tuple == null) {
			throw new RuntimeException("Null tuple.");
		}
		DbSrid srid = tuple.getTheme().getTargetSRID();
		// The code treats the MBR as six values, min x,y,z at 0 to 2 and max x,y,z at 3 to 5, and
		// converts each corner in place. For example, converted corners (0,0,0) and (10,20,4) give
		// the center (5,10,2).
		double[] mbr=tuple.getGeom().getMBR();
		srid.m_navigation.tfmSdoToJ3dLocalCS(mbr,0);
		srid.m_navigation.tfmSdoToJ3dLocalCS(mbr,3);
		m_localCenter = new Vis3dNavigation.Point3dJ3dLocal(0.5 * (mbr[0] + mbr[3]), 0.5 * (mbr[1] + mbr[4]), 0.5 * (mbr[2] + mbr[5]));
		m_globalCenter = new Vis3dNavigation.Point3dJ3dGlobal();
		// The global center is the local center divided by the navigation factor; with a factor of
		// 1000, (5,10,2) becomes (0.005,0.01,0.002).
		m_globalCenter.scale(1.0/Vis3dNavigation.getFactor(),m_localCenter);

		// The more-detail threshold comes from the detail theme's generalization distance, or 1.0
		// when there is no detail theme. The less-detail threshold is always this theme's own
		// distance.
		if (tuple.getTheme().m_detailTheme != null) {
			m_localDistanceTriggeringMoreDetail = tuple.getTheme().m_detailTheme.m_generalizationDistance;
		} else {
			m_localDistanceTriggeringMoreDetail = 1.0;
		}
		m_localDistanceTriggeringLessDetail = tuple.getTheme().m_generalizationDistance;
	}

	public SdoIterator.Sdo3dTuple getTuple() {
		return (SdoIterator.Sdo3dTuple) super.getUserData();
	}

	public double getJ3DLocalDistanceTriggeringMoreDetail(){
		return m_localDistanceTriggeringMoreDetail;
	}

	public double getJ3DLocalDistanceTriggeringLessDetail() {
		return m_localDistanceTriggeringLessDetail;
	}

	public Vis3dNavigation.Point3dJ3dLocal getJ3DLocalCenter(){
		return m_localCenter;
	}

	public Vis3dNavigation.Point3dJ3dGlobal getJ3DGlobalCenter() {
		return m_globalCenter;
	}

	public Switch getParentSwitch(){
		try
		{
			// Any parent that is not a Switch makes the cast throw, and null is returned instead.
			return (Switch) getParent();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public Vis3dThemeSubBG getParentSubBG() {
		try {
			// Expects the path Switch, then a group, then a Vis3dThemeSubBG. A missing link or
			// wrong type becomes null.
			return (Vis3dThemeSubBG) getParentSwitch().getParent().getParent();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public Vis3dFeatureBG getParentFeatureBG() {
		try {
			// The parent feature is child 1 of the Switch holding the parent sub group. A
			// top-level feature, with no sub group, yields null, which ends the upward walks in
			// the frame's listener.
			return (Vis3dFeatureBG) ((Switch) getParentSubBG().getParent()).getChild(1);
		}
		catch (Exception e) {
			return null;
		}
	}
}
