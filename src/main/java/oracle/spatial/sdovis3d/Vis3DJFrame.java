/*
 * Builds the main application window: a Java 3D view wrapped in WrapVis3D fills the center, and a
 * menu bar has Navigation, Edit and Features menus. The menus are filled from the schema's scene
 * manager and from the static DbViewpoint and DbAnimation maps. They read the current scene
 * through WrapVis3D.WRAPPER, so they are built only after the wrapper exists, and are skipped when
 * Java 3D is absent. Scene, viewframe and animation items whose scene is not the current one are
 * disabled. Theme and feature submenus are added later through the public create methods. The
 * nested listener classes run the chosen viewpoint or animation, or print a feature's ancestry
 * with its display state.
 */
package oracle.spatial.sdovis3d;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Iterator;

import javax.media.j3d.Switch;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import oracle.spatial.sdovis3d.db.DbAnimation;
import oracle.spatial.sdovis3d.db.DbScene;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.DbViewpoint;
import oracle.spatial.sdovis3d.db.Vis3DSchema;

public class Vis3DJFrame extends JFrame {
	final protected WrapVis3D m_wrapVis3d;
	final protected URL m_rootServletUrl;

	public Vis3DJFrame(DbViewpoint initialViewpoint) {
		this(initialViewpoint,null);
	}
	/**
	 * Builds the Scenes radio group, with the current scene selected. As a side effect it also
	 * hangs every scene's feature submenu under m_featureMenu, so it must run before
	 * addLevel1MenuFeatures puts that menu on the bar.
	 */
	private JMenu addLevel2MenuScenes() {
		// Define and add display scene menu to Navigation
		JMenu sceneSubMenu = new JMenu("Scenes");
		JRadioButtonMenuItem[] sceneViewArray;
		// Set menu mnemonic and icon
		sceneSubMenu.setMnemonic(KeyEvent.VK_S);
		sceneSubMenu.setIcon(new ImageIcon("SceneSubMenuIcon.gif"));
		// Insert item of scene info into feature menus scene submenu
		JMenuItem itemUnderScene = new JMenuItem("Scene Info");
		// Only the current scene's feature submenu gets the "Scene Info" entry at index 0,
		// followed by a separator at index 1.
		JMenu sceneInfoUnderFeatureMenu = WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene.m_sceneSubMenuUnderFeatureMenu;
		sceneInfoUnderFeatureMenu.insert(itemUnderScene, 0);
		sceneInfoUnderFeatureMenu.insertSeparator(1);
		System.out.println("Create separator");
		// Define radio button group and add menu items to Navigation menu

		int numScenes = Vis3DSchema.getSchema().getSceneManager().getNumScenes();
		Iterator<String> scenes = Vis3DSchema.getSchema().getSceneManager().getSceneNames();
		sceneViewArray = new JRadioButtonMenuItem[numScenes];
		ButtonGroup groupOfScenes = new ButtonGroup();
		for (int i = 0; i < numScenes; i++) {
			// The scene count and the name iterator come from separate calls. If the iterator runs
			// out before numScenes names have been read, construction fails here instead of
			// leaving null slots in the array.
			if (!scenes.hasNext()) {
				throw new RuntimeException();
			}
			String sceneName = scenes.next();
			sceneViewArray[i] = new JRadioButtonMenuItem(sceneName, new ImageIcon(
					"SceneIcon.gif"));
			if (WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene.m_sceneName.compareTo(sceneName) == 0) {
				sceneViewArray[i].setSelected(true);
			}
			sceneViewArray[i].setEnabled(false);// Disable the item
			groupOfScenes.add(sceneViewArray[i]);
			// Add action listener
			sceneViewArray[i]
					.addActionListener(new MenuListenerForSceneSelection(Vis3DSchema.getSchema().getSceneManager().lookupScene(sceneName)));
			// Add menu
			sceneSubMenu.add(sceneViewArray[i]);
			// Every scene's feature submenu is added to Features, but only the one whose name
			// equals the current scene's name is enabled, so switching scenes has to flip these
			// flags.
			DbScene scene = Vis3DSchema.getSchema().getSceneManager().lookupScene(sceneName);
			m_featureMenu.add(scene.m_sceneSubMenuUnderFeatureMenu);

			System.out.println("Add scene " + sceneName);
			if (WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene.m_sceneName.compareTo(sceneName) == 0) {
				scene.m_sceneSubMenuUnderFeatureMenu.setEnabled(true);
			}
			else {
				scene.m_sceneSubMenuUnderFeatureMenu.setEnabled(false);
			}
		}
		return sceneSubMenu;
	}

	private JMenu addLevel2MenuViewframes() {
		// Define and add display viewframe menu to Navigation
		JMenu viewframeSubMenu = new JMenu("Viewframes");
		JMenuItem[] viewframeArray;
		// Set menu mnemonic and icon
		viewframeSubMenu.setMnemonic(KeyEvent.VK_V);
		viewframeSubMenu.setIcon(new ImageIcon("ViewframeSubMenuIcon.gif"));
		// Define menu items and add to the Navigation menu
		viewframeArray = new JMenuItem[DbViewpoint.VIEWPOINTS.size()];
		int c = 0;
		for (DbViewpoint vp : DbViewpoint.VIEWPOINTS.values()) {
			viewframeArray[c] = new JMenuItem(vp.m_viewpointName + " ("
					+ vp.m_scene.m_sceneName + ")", new ImageIcon(
					"ViewframeIcon.gif"));
			// Add action listener
			viewframeArray[c]
					.addActionListener(new MenuListenerForViewpointSelection(
							vp));
			// Scenes are compared by reference, not by name, so a viewpoint counts as belonging to
			// the current scene only if it holds the very same DbScene object.
			if (WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene != vp.m_scene) {
				viewframeArray[c].setEnabled(false);// Disable the item
			}
			// Add menu
			viewframeSubMenu.add(viewframeArray[c]);
			c++;
		}
		return viewframeSubMenu;
	}

	private JMenu addLevel2MenuAnimations() {
		// Define and add display animation menu to Navigation
		JMenu animationSubMenu = new JMenu("Animations");
		JMenuItem[] animationArray;
		// Set menu mnemonic and icon
		animationSubMenu.setMnemonic(KeyEvent.VK_A);
		animationSubMenu.setIcon(new ImageIcon("AnimationSubMenuIcon.gif"));
		// Define menu items and add to the Navigation menu
		animationArray = new JMenuItem[DbAnimation.ANIMATIONS.size()];
		int c = 0;
		for (DbAnimation animation : DbAnimation.ANIMATIONS.values()) {
			animationArray[c] = new JMenuItem(animation.m_animationName + " ("
					+ animation.m_scene.m_sceneName + ")", new ImageIcon(
					"AnimationIcon.gif"));
			// Add action listener
			animationArray[c].addActionListener(new MenuListenerForAnimationSelection(
					animation));
			// As with viewframes, the scene check is by identity, so only animations of the
			// current DbScene object stay enabled.
			if (WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene != animation.m_scene) {
				animationArray[c].setEnabled(false);// Disable the item
			}
			// Add menu
			animationSubMenu.add(animationArray[c]);
			c++;
		}
		return animationSubMenu;
	}

	private JMenu addLevel1MenuNavigation(JMenuBar jmb) {
		// Define and add Navigation menu
		JMenu navigationMenu = new JMenu("Navigation");
		navigationMenu.setMnemonic(KeyEvent.VK_N);
		navigationMenu.getAccessibleContext().setAccessibleDescription(
				"Navigate via viewframes or animations");
		// Set Navigation menu icon
		navigationMenu.setIcon(new ImageIcon("NavigationMenuIcon.gif"));
		JMenu option;
		// The submenus are added in this order, and Scenes comes first so that the Features
		// submenus are in place before the Features menu is attached.
		option = addLevel2MenuScenes();
		navigationMenu.add(option);
		// Define and add display viewframe menu to Navigation
		option = addLevel2MenuViewframes();
		navigationMenu.add(option);
		// Define and add display animation menu to Navigation
		option = addLevel2MenuAnimations();
		navigationMenu.add(option);
		// Finish navigation menu
		jmb.add(navigationMenu);
		return navigationMenu;
	}

	private JMenu addLevel1MenuEdit(JMenuBar jmb) {
		// Define and add Edit menu
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		editMenu.getAccessibleContext().setAccessibleDescription(
				"Create viewframes or animations");
		editMenu.setIcon(new ImageIcon("EditMenuIcon.gif"));
		jmb.add(editMenu);
		// Define items
		JMenuItem itemCreateViewframe = new JMenuItem("Create Viewframe",
				new ImageIcon("CreateViewframeIcon.gif"));
		JMenu itemCreateAnimation = new JMenu("Create Animation");
		JMenuItem itemStartAnimation = new JMenuItem("Start Animation",
				new ImageIcon("StartAnimationIcon.gif"));
		JMenuItem itemAddToAnimation = new JMenuItem("Add to Animation",
				new ImageIcon("AddToAnimationIcon.gif"));
		JMenuItem itemFinalizeAnimation = new JMenuItem("Finalize Animation",
				new ImageIcon("FinalizeAnimationIcon.gif"));
		// Set screen mnemonics
		itemCreateViewframe.setMnemonic(KeyEvent.VK_V);
		itemCreateAnimation.setMnemonic(KeyEvent.VK_A);
		// Set submenu icon
		itemCreateAnimation.setIcon(new ImageIcon(
				"CreateAnimationSubMenuIcon.gif"));
		// Add menu items
		editMenu.add(itemCreateViewframe);
		editMenu.add(itemCreateAnimation);
		itemCreateAnimation.add(itemStartAnimation);
		// Add to Animation and Finalize Animation start disabled; only Start Animation is usable
		// in a fresh window.
		itemAddToAnimation.setEnabled(false);// Disable the item
		itemCreateAnimation.add(itemAddToAnimation);
		itemFinalizeAnimation.setEnabled(false);// Disable the item
		itemCreateAnimation.add(itemFinalizeAnimation);
		return editMenu;
	}

	/**
	 * The theme submenu always goes under the feature submenu of the scene that is current at call
	 * time, not necessarily the theme's own scene.
	 */
	public DbThemeInfoMenu createDbThemeInfoMenu(DbTheme theme) {
		DbThemeInfoMenu subMenu = new DbThemeInfoMenu(theme.getName(), theme);
		System.out.println("Add " + theme.getName()
				+ " to m_currentSceneSubMenuUnderFeatureMenu");
		WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene.m_sceneSubMenuUnderFeatureMenu.add(subMenu);
		return subMenu;
	}

	/**
	 * The submenu's label is the feature tuple's id, and it is attached to the theme's assigned
	 * menu.
	 */
	public FeatureInfoMenu createFeatureInfoMenu(Vis3dFeatureBG bg,ClientTheme theme) {
		SdoIterator.Sdo3dTuple tuple = bg.getTuple();

		FeatureInfoMenu subMenu = new FeatureInfoMenu(tuple.getId().toString(), bg);
		theme.m_assignedMenu.add(subMenu);
		return subMenu;
	}
	/**
	 * The label and the Feature Info action come from bg's own tuple, but the submenu is attached
	 * under the passed tuple's menu, so a feature can be listed beneath another feature's entry.
	 */
	public FeatureInfoMenu createFeatureInfoMenu(Vis3dFeatureBG bg,SdoIterator.Sdo3dTuple tuple) {
		SdoIterator.Sdo3dTuple tuple_bg = bg.getTuple();

		FeatureInfoMenu subMenu = new FeatureInfoMenu(tuple_bg.getId().toString(), bg);
		tuple.m_assignedMenu.add(subMenu);
		return subMenu;
	}
	/**
	 * These field initializers run before the constructor body, so m_featureMenu exists when
	 * addMenuBar fills it.
	 */
	final private JMenuBar m_menuBar = new JMenuBar();
	final private JMenu m_featureMenu = new JMenu("Features");

	private JMenu addLevel1MenuFeatures(JMenuBar jmb) {
		m_featureMenu.setMnemonic(KeyEvent.VK_F);
		m_featureMenu.getAccessibleContext().setAccessibleDescription(
				"Access features");
		m_featureMenu.setIcon(new ImageIcon("EditMenuIcon.gif"));
		jmb.add(m_featureMenu);
		return m_featureMenu;
	}

	private void addMenuBar() {
		addLevel1MenuNavigation(m_menuBar);
		addLevel1MenuEdit(m_menuBar);
		addLevel1MenuFeatures(m_menuBar);
		setJMenuBar(m_menuBar);
	}

	public Vis3DJFrame(DbViewpoint initialViewpoint, URL rootServletUrl) {
		super("Oracle SDO Vis3D");

		// Let the lightweight Swing popup menus sit on top of the
		// heavyweight Java 3D canvas
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		m_rootServletUrl = rootServletUrl;

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Without Java 3D, m_wrapVis3d stays null, a notice label takes the center, and no menu
		// bar is built, because the menus need the canvas's current viewpoint.
		if (hasJ3D()) {
			m_wrapVis3d = new WrapVis3D(this, initialViewpoint);
			contentPane.add(m_wrapVis3d, BorderLayout.CENTER);
		}
		else {
			m_wrapVis3d = null;
			reportProblem(contentPane);
		}

		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// pack must run before getSize so the centering uses the real frame size. For example, a
		// 1920x1080 screen and an 800x600 frame give the location (560, 240).
		this.pack();
		this.setResizable(false);

		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameDim = this.getSize();
		setLocation((screenDim.width - frameDim.width) / 2,
				(screenDim.height - frameDim.height) / 2);

		if (m_wrapVis3d != null)
			addMenuBar();
		this.setVisible(true);
	}

	/**
	 * Only probes for the class by name, without creating any Java 3D object, so a missing library
	 * is reported instead of failing at first use.
	 */
	private boolean hasJ3D() {
		try {
			Class.forName("com.sun.j3d.utils.universe.SimpleUniverse");
			return true;
		} catch (ClassNotFoundException ignored) {
			System.err.println("Java 3D not installed");
			return false;
		}
	}

	private void reportProblem(Container contentPane) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		contentPane.add(p, BorderLayout.CENTER);

		JLabel l = new JLabel(
				"<html><font size=+2>Java 3D <font color=red>not</font> installed</font></html>",
				SwingConstants.CENTER);
		p.add(l);
	}

	/**
	 * Base listener that just logs. Subclasses override only actionPerformed, so item state
	 * changes are always just printed.
	 */
	public static class MenuListener implements ActionListener,
			ItemListener {

		public void actionPerformed(ActionEvent e) {
			System.out.println("actionPerformed");
		}

		public void itemStateChanged(ItemEvent e) {
			System.out.println("itemStateChanged");
		}
	}

	public static class MenuListenerForSceneSelection extends MenuListener {

		private final DbScene m_scene;

		public MenuListenerForSceneSelection(DbScene scene) {
			m_scene = scene;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// This only logs the chosen scene; the view does not change, and the scene items are
			// built disabled anyway.
			System.out.println("Switch to scene " + m_scene);
		}
	}

	public static class MenuListenerForViewpointSelection extends
			MenuListener {

		private final DbViewpoint m_viewpoint;

		public MenuListenerForViewpointSelection(DbViewpoint viewpoint) {
			m_viewpoint = viewpoint;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			m_viewpoint.animate();
		}
	}
	public static class MenuListenerForAnimationSelection extends
	MenuListener {

private final DbAnimation m_animation;

		public MenuListenerForAnimationSelection(DbAnimation animation) {
			m_animation = animation;
	}

		@Override
		public void actionPerformed(ActionEvent e) {
			m_animation.animate();
		}
	}
	public static class MenuListenerForFeatureInfo extends MenuListener {

		private final Vis3dFeatureBG m_featureBG;

		public MenuListenerForFeatureInfo(Vis3dFeatureBG featureBG) {
			m_featureBG = featureBG;
		}

		// A feature is displayed when its own switch shows it and every
		// ancestor's switch shows its detail child
		private boolean isDisplayed(Vis3dFeatureBG target) {
			Vis3dFeatureBG current = target;
			while (current != null) {
				Switch parentSwitch = current.getParentSwitch();
				switch (parentSwitch.getWhichChild()) {
				case 0:
					if (current == target) {
						return false;
					}
					break;

				case 1:
					if (current != target) {
						return false;
					}
					break;

				default:
					return false;
				}
				current = current.getParentFeatureBG();
			}
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("----------------");
			Vis3dFeatureBG current = m_featureBG;
			while (current != null) {
				System.out.println(((current == m_featureBG) ? "Feature: "
						: "Parent:  ")
								+ current.getTuple().getTheme().getName()
								+ ": ID "+ current.getTuple().getId()
								+ (isDisplayed(current) ? " (displayed)" : "")
				);
				current = current.getParentFeatureBG();
			}
			System.out.println("----------------");
		}
	}

	/**
	 * A theme's menu starts with an inert "Theme Info" item and a separator. It keeps the theme so
	 * callers can find it from the menu.
	 */
	public static class DbThemeInfoMenu extends JMenu {

		public final DbTheme m_theme;

		public DbThemeInfoMenu(String themeName, DbTheme theme) {
			super(themeName);
			m_theme = theme;
			JMenuItem menuItemThemeInfo = new JMenuItem("Theme Info");
			add(menuItemThemeInfo);
			addSeparator();
		}
	}

	/**
	 * Keeps the feature's tuple. Its "Feature Info" item prints the ancestry of the given feature
	 * group when chosen.
	 */
	public static class FeatureInfoMenu extends JMenu {

		public final SdoIterator.Sdo3dTuple m_tuple;

		public FeatureInfoMenu(String featureInfo, Vis3dFeatureBG featureBG) {
			super(featureInfo);
			m_tuple = featureBG.getTuple();
			JMenuItem menuItem = new JMenuItem("Feature Info");
			menuItem.addActionListener(new MenuListenerForFeatureInfo(
					featureBG));
			add(menuItem);
			addSeparator();
		}
	}
}
