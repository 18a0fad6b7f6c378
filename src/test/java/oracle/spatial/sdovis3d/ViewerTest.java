/*
 * Drives the 3D viewer end to end against the database sample. One launch in start serves all six
 * tests, which run in @Order sequence and share the same window, canvas and captured console
 * output. Later tests depend on the state earlier ones leave: the mouse test orbits and zooms, the
 * navigation block test starts from that eye, and the last test closes the program. Expected
 * values come from the database, through row counts of theme base tables and stored viewframes,
 * and from log lines the viewer prints.
 */
package oracle.spatial.sdovis3d;

import static oracle.spatial.sdovis3d.ViewerRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.Permission;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dSdo;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dSdo;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.DbViewpoint;
import oracle.spatial.sdovis3d.db.VisSampleByViewpointName;
import oracle.spatial.sdovis3d.db.Vis3DSchema;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The viewer on the geographic sample scene, started as a user starts it and driven through its
 * canvas, navigation block and menus.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewerTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// Removing the cache directory first makes every texture come from the database, which the
		// texture test relies on to see the cache files appear.
		deleteTree(new File("TextureCache"));
		captureOutput();
		// Starts the viewer as from the command line, with the connection URL, user, password and
		// a viewframe name; its console text is read back through output() once captureOutput()
		// has taken hold of it.
		VisSampleByViewpointName.main(new String[] { URL, "VIS", "vis", "Berlin Overview" });
		waitUntil(() -> output().contains("All themes loaded:"), 60000);
		Thread.sleep(1500);
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries; a
	 * plain file or missing path gives null from listFiles and goes straight to delete, whose
	 * false result is ignored.
	 */
	static void deleteTree(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	/**
	 * Counts the rows of the theme's base table in the VIS schema, which is the number of features
	 * the viewer is expected to load for that theme.
	 */
	static int rows(DbTheme theme) throws Exception
	{
		var rs = Vis3DSchema.getSchema().getConnection().createStatement().executeQuery("select count(*) from VIS." + theme.getBaseTable());
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Returns the first direct submenu with exactly this text, and fails the test with both menu
	 * names otherwise.
	 */
	static JMenu submenu(JMenu menu, String text)
	{
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenu && ((JMenu) c).getText().equals(text))
				return (JMenu) c;
		throw new AssertionError("No menu " + text + " in " + menu.getText());
	}

	/**
	 * Because JMenu is itself a JMenuItem, this also matches a submenu of that text; only direct
	 * children are searched.
	 */
	static JMenuItem item(JMenu menu, String text)
	{
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
				return (JMenuItem) c;
		throw new AssertionError("No item " + text + " in " + menu.getText());
	}

	/**
	 * x and y share one tolerance and z gets another, since in the geographic scene the horizontal
	 * ordinates are degrees and a slack of 1e-6 would be far too tight for heights.
	 */
	static void assertNear(Point3dSdo expected, Point3dSdo actual, double xy, double z)
	{
		assertEquals(expected.x, actual.x, xy, "x of " + actual);
		assertEquals(expected.y, actual.y, xy, "y of " + actual);
		assertEquals(expected.z, actual.z, z, "z of " + actual);
	}

	@Test
	@Order(1)
	void opensOnTheViewframeWithEveryDisplayedThemeStreamed() throws Exception
	{
		Vis3DJFrame frame = WrapVis3D.WRAPPER.m_topLevel;
		assertTrue(frame.isVisible());
		assertEquals("Navigation", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Features", frame.getJMenuBar().getMenu(2).getText());
		DbViewpoint viewframe = DbViewpoint.getViewpoint("Berlin Overview");
		assertNear(viewframe.m_sdoEye, canvas().m_eyeSdoLocation, 1e-6, 0.01);
		assertTrue(canvas().m_viewpoint.m_srid.m_navigation instanceof Vis3dNavigationLonLat);

		int displayed = 0;
		// The loop counts the displayed themes while it checks each one; that count feeds the
		// child count below.
		for (var i = viewframe.m_scene.getDisplayedThemes(); i.hasNext(); displayed++)
		{
			DbTheme theme = i.next();
			// For each theme, the text from its "Add <name> to " line onwards must hold, at the
			// start of some later line, "<n> geom loaded" or "<n> geoms loaded", n being its row
			// count; with 12 rows that is "12 geoms loaded", and the lazy group skips any lines in
			// between.
			String after = output().substring(output().indexOf("Add " + theme.getName() + " to "));
			assertTrue(after.matches("(?s)[^\n]*\n([^\n]*\n)*?" + rows(theme) + " geoms? loaded.*"), theme.getName());
		}
		// lights and axes, then a group per displayed theme
		assertEquals(4 + displayed, WrapVis3D.WRAPPER.m_sceneBG.numChildren());
		assertTrue(litPixels() > 1000, "features show");
	}

	@Test
	@Order(2)
	void fetchesBlobTexturesIntoTheCacheAndUrlTextures() throws Exception
	{
		// The BLOB texture with id 2 is waited for, and then id 1 must exist too; poster textures
		// come by URL and must leave no cache folder.
		waitUntil(() -> new File("TextureCache/VIS.FACADE_TEXTURES/2.png").exists(), 10000);
		assertTrue(new File("TextureCache/VIS.FACADE_TEXTURES/1.png").exists());
		assertTrue(output().contains("Load texture VIS.POSTER_TEXTURES:1 from server."));
		assertFalse(new File("TextureCache/VIS.POSTER_TEXTURES").exists(), "URL textures are not cached");
		assertFalse(output().contains("Exception"), "no exception");
	}

	@Test
	@Order(3)
	@SuppressWarnings("unchecked")
	void mouseShowsTheFeatureTagsAndOrbitsAndZooms() throws Exception
	{
		// the middle of Block A's roof
		Point block = canvas().m_viewpoint.m_srid.m_navigation.tfmSdoToJ2dPixelCS(new Point3dSdo(13.3530, 52.5186, 30));
		// Hovering alone sets the tuple under the mouse and its model location; no button is
		// needed.
		mouse(MouseEvent.MOUSE_MOVED, block.x, block.y, MouseEvent.NOBUTTON);
		assertEquals("BERLIN_BLOCKS", canvas().m_tupleCurrentlyUnderMouse.getTheme().getName());
		assertEquals(1L, canvas().m_tupleCurrentlyUnderMouse.getId());
		assertNear(new Point3dSdo(13.3530, 52.5186, 30), canvas().m_mouseSdoLocation, 1e-4, 5);

		// A right click fills m_tags, read by reflection because it is private, with one tag per
		// feature of every pickable theme, so its size equals their summed row counts.
		mouse(MouseEvent.MOUSE_CLICKED, block.x, block.y, MouseEvent.BUTTON3);
		var tagsField = Vis3DCanvas3D.class.getDeclaredField("m_tags");
		tagsField.setAccessible(true);
		Vector<Vis3dTag> tags = (Vector<Vis3dTag>) tagsField.get(canvas());
		int pickable = 0;
		for (var i = canvas().m_viewpoint.m_scene.getPickableThemes(); i.hasNext();)
			pickable += rows(i.next());
		assertEquals(pickable, tags.size());
		// The first tag's lines, joined by '|', must be a landmark's header followed by its ID,
		// Name and Kind.
		assertTrue(String.join("|", tags.get(0).toStrings()).matches("Feature <BERLIN_LANDMARKS>:\\|ID: \\d+\\|Name: .*\\|Kind: .*"));

		Point3dSdo beforeDrag = new Point3dSdo(canvas().m_eyeSdoLocation);
		// The press, ten drags in 10 pixel steps from 610 to 700, and the release make one
		// left-button drag across the canvas.
		mouse(MouseEvent.MOUSE_PRESSED, 600, 450, MouseEvent.BUTTON1);
		for (int x = 610; x <= 700; x += 10)
			mouse(MouseEvent.MOUSE_DRAGGED, x, 450, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 700, 450, MouseEvent.BUTTON1);
		// dragging orbits the view
		waitUntil(() -> beforeDrag.distance(canvas().m_eyeSdoLocation) > 1e-5, 5000);
		Thread.sleep(500);

		Point3dSdo before = new Point3dSdo(canvas().m_eyeSdoLocation);
		// A left click zooms towards the clicked point: the eye should end above it at half its
		// former height, so from z 1000 it goes to 500, within 10.
		click(600, 450, MouseEvent.BUTTON1);
		Point3dSdo target = new Point3dSdo(canvas().m_mouseSdoLocation);
		waitForAnimations(5000);
		assertNear(new Point3dSdo(target.x, target.y, before.z / 2), canvas().m_eyeSdoLocation, 1e-5, before.z / 100);
	}

	@Test
	@Order(4)
	void navigationBlockRoutesClicksToTiltPanAndElevation() throws Exception
	{
		Point3dSdo eye = new Point3dSdo(canvas().m_eyeSdoLocation);
		// The clicks hit fixed pixels of the navigation block; after Elev. up the eye keeps x and
		// y and doubles its height, so 500 becomes 1000, within 5.
		click(37, 175, MouseEvent.BUTTON1); // right half of Elev.: up
		waitForAnimations(5000);
		assertNear(new Point3dSdo(eye.x, eye.y, eye.z * 2), canvas().m_eyeSdoLocation, 1e-6, eye.z / 100);

		eye = new Point3dSdo(canvas().m_eyeSdoLocation);
		click(27, 103, MouseEvent.BUTTON1); // top of Pan: north
		waitForAnimations(5000);
		// The expected north pan is computed by the navigation's own panNS from the previous eye,
		// and y must also grow.
		assertNear(canvas().m_viewpoint.m_srid.m_navigation.panNS(eye, true), canvas().m_eyeSdoLocation, 1e-6, eye.z / 100);
		assertTrue(canvas().m_eyeSdoLocation.y > eye.y);

		eye = new Point3dSdo(canvas().m_eyeSdoLocation);
		Point3dSdo center = new Point3dSdo(canvas().m_centerSdoLocation);
		click(27, 46, MouseEvent.BUTTON1); // top of Tilt: forward, the eye stays
		waitForAnimations(5000);
		assertNear(eye, canvas().m_eyeSdoLocation, 1e-6, eye.z / 100);
		assertTrue(center.distance(canvas().m_centerSdoLocation) > 1e-3, "the view turns");

		// Half a second with m_animationActive false and the eye unchanged shows that the margin
		// click started nothing.
		click(4, 175, MouseEvent.BUTTON1); // on the block's margin: no element acts
		Thread.sleep(500);
		assertFalse(canvas().m_animationActive);
		assertNear(eye, canvas().m_eyeSdoLocation, 1e-6, eye.z / 100);
	}

	@Test
	@Order(5)
	void menusAnimateToViewframesShowDetailAndPrintFeatureInfo() throws Exception
	{
		JMenu navigation = WrapVis3D.WRAPPER.m_topLevel.getJMenuBar().getMenu(0);
		JMenu scenes = submenu(navigation, "Scenes");
		assertTrue(((JRadioButtonMenuItem) item(scenes, "Berlin")).isSelected());
		assertFalse(((JRadioButtonMenuItem) item(scenes, "BerlinUTM")).isSelected());
		JMenu viewframes = submenu(navigation, "Viewframes");
		assertFalse(item(viewframes, "BerlinUTM Close (BerlinUTM)").isEnabled());

		// backing towards the blocks while looking south: their detail arrives though they are out of view
		JMenu blockA = submenu(submenu(submenu(WrapVis3D.WRAPPER.m_topLevel.getJMenuBar().getMenu(2), "Berlin"), "BERLIN_BLOCKS"), "1");
		// Two animated moves, to y 52.5000 and then 52.5160, each with the centre 0.003 south of
		// the eye; after them Block A's menu must reach four entries within the wait.
		for (double y : new double[] { 52.5000, 52.5160 })
		{
			DbViewpoint.animateFromSdoCurrentToY(new Point3dSdo(13.3545, y, 250), new Point3dSdo(13.3545, y - 0.003, 20),
					new Vector3dSdo(0, 0, 1), canvas().m_viewpoint.m_srid, true);
			waitForAnimations(20000);
		}
		waitUntil(() -> blockA.getMenuComponentCount() == 4, 10000);

		// Choosing a viewframe item animates to that viewframe; items of the other scene are
		// disabled, as the UTM entry above shows.
		item(viewframes, "Berlin Close (Berlin)").doClick();
		waitForAnimations(20000);
		assertNear(DbViewpoint.getViewpoint("Berlin Close").m_sdoEye, canvas().m_eyeSdoLocation, 1e-6, 0.1);

		// the blocks' level of detail shows the detail in their place
		Thread.sleep(500);
		item(submenu(blockA, "2"), "Feature Info").doClick();
		// Feature Info for building 2 prints that it is displayed and names block 1 as its parent.
		assertTrue(output().contains("Feature: BERLIN_BUILDINGS: ID 2 (displayed)\nParent:  BERLIN_BLOCKS: ID 1\n"));

		item(submenu(navigation, "Animations"), "Berlin Flight (Berlin)").doClick();
		waitForAnimations(30000);
		// The flight ends at a fixed eye position.
		assertNear(new Point3dSdo(13.3670, 52.5232, 40), canvas().m_eyeSdoLocation, 1e-6, 0.1);
	}

	@Test
	@Order(6)
	void escQEndAndCtrlCCloseTheProgram()
	{
		// The replacement manager allows every permission but turns System.exit into a
		// SecurityException carrying the status, so each closing key can be checked without ending
		// the test JVM; finally removes it again.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try
		{
			var keys = canvas().getKeyListeners()[0];
			// A plain 'a' must not close the program, since any exception thrown here fails the
			// test.
			keys.keyPressed(new KeyEvent(canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
			int[][] closing = { { KeyEvent.VK_ESCAPE, 0 }, { KeyEvent.VK_Q, 0 }, { KeyEvent.VK_END, 0 }, { KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK } };
			for (int[] key : closing)
				assertEquals("exit 0", assertThrows(SecurityException.class,
						() -> keys.keyPressed(new KeyEvent(canvas(), KeyEvent.KEY_PRESSED, 0, key[1], key[0], KeyEvent.CHAR_UNDEFINED))).getMessage());
			// After the four closing keys the frame is no longer displayable.
			assertFalse(WrapVis3D.WRAPPER.m_topLevel.isDisplayable());
		}
		finally
		{
			System.setSecurityManager(null);
		}
	}
}
