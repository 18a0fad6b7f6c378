package oracle.spatial.sdovis3d;

import javax.media.j3d.BranchGroup;

/**
 * The scene group of WrapVis3D: lights, axes and one Vis3dThemeBG per theme. Picking searches it.
 */
public class Vis3dSceneBG extends BranchGroup
{
}
