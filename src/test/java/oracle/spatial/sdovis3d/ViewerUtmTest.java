/*
 * Launches the viewer on the planar viewframe in the first test, which the second test needs, and
 * checks that XY navigation is chosen, that the eye matches the stored viewframe and that a
 * building can be found under the mouse.
 */
package oracle.spatial.sdovis3d;

import static oracle.spatial.sdovis3d.ViewerRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;

import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dSdo;
import oracle.spatial.sdovis3d.db.DbViewpoint;
import oracle.spatial.sdovis3d.db.VisSampleByViewpointName;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The viewer on the planar sample scene.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewerUtmTest
{
	@Test
	@Order(1)
	void opensOnThePlanarViewframeWithItsThemes() throws Exception
	{
		captureOutput();
		VisSampleByViewpointName.main(new String[] { URL, "VIS", "vis", "BerlinUTM Close" });
		waitUntil(() -> output().contains("All themes loaded:"), 60000);
		Thread.sleep(1500);

		assertTrue(canvas().m_viewpoint.m_srid.m_navigation instanceof Vis3dNavigationXY);
		DbViewpoint viewframe = DbViewpoint.getViewpoint("BerlinUTM Close");
		// In planar coordinates all three ordinates share the 1e-6 tolerance, unlike in the
		// geographic test.
		assertEquals(viewframe.m_sdoEye.x, canvas().m_eyeSdoLocation.x, 1e-6);
		assertEquals(viewframe.m_sdoEye.y, canvas().m_eyeSdoLocation.y, 1e-6);
		assertEquals(viewframe.m_sdoEye.z, canvas().m_eyeSdoLocation.z, 1e-6);
		assertTrue(output().contains("Add UTM_BUILDINGS to "));
		assertTrue(output().contains("Add UTM_STREETS to "));
		// lights and axes, then the two themes
		assertEquals(6, WrapVis3D.WRAPPER.m_sceneBG.numChildren());
		assertTrue(litPixels() > 1000, "features show");
	}

	@Test
	@Order(2)
	void tagsArePlacedAtTheirFeatures() throws Exception
	{
		// U2 Ministry's label point, the middle of its box
		Point tag = canvas().m_viewpoint.m_srid.m_navigation.tfmSdoToJ2dPixelCS(new Point3dSdo(388220, 5819630, 22.5));
		// The projected point must lie inside the canvas first, so a wrong transform fails here
		// with the pixel in the message rather than as a miss under the mouse.
		assertTrue(tag.x > 0 && tag.x < canvas().getWidth() && tag.y > 0 && tag.y < canvas().getHeight(), tag.toString());
		mouse(MouseEvent.MOUSE_MOVED, tag.x, tag.y, MouseEvent.NOBUTTON);
		assertEquals("UTM_BUILDINGS", canvas().m_tupleCurrentlyUnderMouse.getTheme().getName());
		assertEquals(2L, canvas().m_tupleCurrentlyUnderMouse.getId());
	}
}
