/*
 * Drives the loading of finer detail for a generalized feature node in a Java 3D scene.
 * attachLoadDetailBehavior adds a behavior as a child of the node. The behavior's scheduling
 * sphere is centered on the node, with the node's detail-trigger distance as its radius, so it is
 * woken only while the view is that close. On wakeup it calls loadDetail, which the streaming
 * client also calls directly for features picked in the view frustum. The shared set of expandable
 * leaves records which generalized nodes still await detail, and loadDetail takes the node out of
 * it before adding the detail features to the node's theme.
 */
package oracle.spatial.sdovis3d;

import java.util.Enumeration;
import java.util.Set;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Switch;
import javax.media.j3d.WakeupOnElapsedFrames;

import oracle.spatial.sdovis3d.db.DbTheme;

/**
 * <code>LoadDetailBehavior</code> waits until a feature may be visible, then
 * triggers a request for more detail (if the feature has not been expanded).
 */
public class LoadDetailBehavior extends Behavior 
{
    /**
     * Zero frames means a wakeup on every frame while in range; because processStimulus never
     * calls wakeupOn again, the behavior fires at most once.
     */
    private final WakeupOnElapsedFrames wakeupCondition = new WakeupOnElapsedFrames(0);
    private final Vis3dFeatureBG m_generalizedNode;
    private final Set<Vis3dFeatureBG> m_expandableLeafFeatures;
    
    protected LoadDetailBehavior(
        Vis3dFeatureBG generalizedNode, Set<Vis3dFeatureBG> expandableLeafFeatures) {
        m_generalizedNode = generalizedNode;
        m_expandableLeafFeatures = expandableLeafFeatures;
        
        BoundingSphere lookAheadSetting = 
            new BoundingSphere(
                new Vis3dNavigation.Point3dJ3dLocal(generalizedNode.getJ3DLocalCenter()), 
                generalizedNode.getJ3DLocalDistanceTriggeringMoreDetail());
        setSchedulingBounds(lookAheadSetting);
        
        setEnable(true);
    }
    
    public static void attachLoadDetailBehavior(
        Vis3dFeatureBG generalizedNode, 
        Set<Vis3dFeatureBG> expandableLeafFeatures) {
        LoadDetailBehavior bhvr = new LoadDetailBehavior(generalizedNode, expandableLeafFeatures);
        generalizedNode.addChild(bhvr);
    }
    
    @Override
    public void initialize() {
        wakeupOn(wakeupCondition);
    }
    
    @Override
    public void processStimulus(Enumeration criteria) {
        // The frustum pick of the streaming client may have loaded the detail already.
        if (m_expandableLeafFeatures.contains(m_generalizedNode))
            loadDetail(m_generalizedNode, m_expandableLeafFeatures);
    }
    
    public static void loadDetail(
        Vis3dFeatureBG generalizedNode, Set<Vis3dFeatureBG> sceneExpandableLeaves) {
        // Requires the node's parent to be a Switch whose first child is the theme sub-group; any
        // other layout fails these casts.
        Vis3dThemeSubBG parentTheme = 
            (Vis3dThemeSubBG) ((Switch) generalizedNode.getParent()).getChild(0);
        
        SdoIterator iter = generalizedNode.getTuple().getDetail();
        // Without a detail iterator nothing changes, and the node stays in the expandable set.
        if (iter != null) {
            // Removing the node marks it as expanded, which is what processStimulus checks before
            // loading; a node that has detail but is missing from the set is treated as an error.
            if (! sceneExpandableLeaves.remove(generalizedNode))
                throw new RuntimeException("Expanded feature should have been in set.");
            while (iter.hasNext()) {
                SdoIterator.Sdo3dTuple tuple = (SdoIterator.Sdo3dTuple) iter.next();
                
                DbTheme dbTheme = tuple.getTheme();
                ClientTheme ct = StreamingClient.STREAMING_CLIENT.lookupTheme(dbTheme);
                Vis3dFeatureBG vis3dFeature = ct.loadObject(
                    tuple, true, true, parentTheme.m_parentLOD, sceneExpandableLeaves);
                parentTheme.addFeature(vis3dFeature);
                
                if (tuple.m_assignedMenu != null)
                    throw new RuntimeException("Tuple already assigned to menu.");
                tuple.m_assignedMenu = 
                    WrapVis3D.WRAPPER.m_topLevel.createFeatureInfoMenu(vis3dFeature, generalizedNode.getTuple());
            }
            if (parentTheme.m_parentLOD != null)
                parentTheme.m_parentLOD.revertDistance();
        }
    }
}
