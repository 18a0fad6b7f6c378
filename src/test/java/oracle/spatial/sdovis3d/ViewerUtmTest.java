package oracle.spatial.sdovis3d;

import static oracle.spatial.sdovis3d.ViewerRun.*;
import static org.junit.jupiter.api.Assertions.*;

import oracle.spatial.sdovis3d.db.DbViewpoint;
import oracle.spatial.sdovis3d.db.VisSampleByViewpointName;

import org.junit.jupiter.api.Test;

/**
 * The viewer on the planar sample scene.
 */
class ViewerUtmTest
{
	@Test
	void opensOnThePlanarViewframeWithItsThemes() throws Exception
	{
		captureOutput();
		VisSampleByViewpointName.main(new String[] { URL, "VIS", "vis", "BerlinUTM Close" });
		waitUntil(() -> output().contains("All themes loaded:"), 60000);
		Thread.sleep(1500);

		assertTrue(canvas().m_viewpoint.m_srid.m_navigation instanceof Vis3dNavigationXY);
		DbViewpoint viewframe = DbViewpoint.getViewpoint("BerlinUTM Close");
		assertEquals(viewframe.m_sdoEye.x, canvas().m_eyeSdoLocation.x, 1e-6);
		assertEquals(viewframe.m_sdoEye.y, canvas().m_eyeSdoLocation.y, 1e-6);
		assertEquals(viewframe.m_sdoEye.z, canvas().m_eyeSdoLocation.z, 1e-6);
		assertTrue(output().contains("Add UTM_BUILDINGS to "));
		assertTrue(output().contains("Add UTM_STREETS to "));
		// lights and axes, then the two themes
		assertEquals(6, WrapVis3D.WRAPPER.m_sceneBG.numChildren());
		assertTrue(litPixels() > 1000, "features show");
	}
}
