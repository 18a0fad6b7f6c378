package oracle.spatial.sdovis3d;

import javax.media.j3d.BranchGroup;

/**
 * The group of one ClientTheme, holding its Vis3dThemeSubBG groups. It is attached once to the
 * live scene group.
 */
public class Vis3dThemeBG extends BranchGroup
{
}
