/*
 * Wraps a Java 3D canvas in a Swing panel, builds the scene graph, installs orbit navigation and
 * drives queued camera flights one frame at a time. The constructor runs in a fixed order: canvas,
 * universe, scene graph, orbit controls, view clip settings, and then attaching the graph so it
 * goes live. Lights, axes and streamed themes sit in a group scaled down by a transform, while the
 * streaming client and the animation behavior sit beside that transform, unscaled. Vis3dAnimation
 * reads and writes the canvas's animation flag through the static WRAPPER, and
 * interpolateSdoAnimation feeds it a queue of eye and vector pairs.
 */
package oracle.spatial.sdovis3d;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dJ3dGlobal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dJ3dLocal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dSdo;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dSdo;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.DbViewpoint;

/** Panel holding the 3D canvas and the scene graph.
 * The most recently created instance is kept in WRAPPER.
 */
public class WrapVis3D extends JPanel
{
	/**
	 * Assigned early in the constructor, before addBranchGraph makes the animation behavior live,
	 * so processStimulus never sees it null from this class's own setup.
	 */
	public static WrapVis3D WRAPPER; 

	protected static final Color3f WHITE = new Color3f(.9f, .9f, .9f);
	protected static final Color3f BLACK = new Color3f(0f, 0f, 0f);

	// The lights sit under the scene transform, so their bounds are in local units (metres): they
	// must reach the features, some 6.4e6 from the origin on the LonLat sphere.
	private static final int BOUNDSIZE = 100000000;
	protected SimpleUniverse m_su; 
	private BranchGroup m_sceneBGParent;
	private Transform3D m_sceneTGtfm;
	protected TransformGroup m_sceneTG;
	protected Vis3dSceneBG m_sceneBG;
	private BoundingSphere m_bounds;

    protected final Vis3DJFrame  m_topLevel;
    protected Vis3dNavigation.Vis3dOrbitBehavior m_orbitBehavior;
	/**
	 * Final and public because Vis3dAnimation reaches its animation flag, target points and
	 * viewpoint through WRAPPER.
	 */
	public final Vis3DCanvas3D m_canvas3d;

	public WrapVis3D(Vis3DJFrame topLevel, DbViewpoint viewpoint)
	{
		// Themes to display
		Iterator<DbTheme> dbThemes = viewpoint.m_scene.getDisplayedThemes();

		WRAPPER = this; // singleton 

		m_topLevel = topLevel;

		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(1200,900));

		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();

		m_canvas3d = new Vis3DCanvas3D(config,1200,900,viewpoint);
		this.add("Center", m_canvas3d);

		m_canvas3d.setFocusable(true);
		m_canvas3d.requestFocus();		
		// Escape, Q, End or Ctrl+C dispose the top frame and end the whole JVM, not only this
		// panel.
		m_canvas3d.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int keyCode = e.getKeyCode();
				if (keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_Q || keyCode == KeyEvent.VK_END || 
					(keyCode == KeyEvent.VK_C && e.isControlDown()))
				{
					m_topLevel.dispose();
					System.exit(0);
				}
			}
		});

		// Must come before orbitControls, which installs its behavior on this universe's viewing
		// platform.
		m_su = new SimpleUniverse(m_canvas3d);
		createSceneGraph(dbThemes);

		// Depends on createSceneGraph having set m_bounds, which becomes the orbit behavior's
		// scheduling bounds.
		orbitControls(m_canvas3d, viewpoint);

		// Adjust clip distances
		View view = m_su.getViewer().getView();
		double back = 100000;
		// Front clip shrinks a hundredfold, for example 0.1 becomes 0.001, so the eye can come
		// very close to scaled geometry; back clip is fixed at 100000 units.
		view.setFrontClipDistance(view.getFrontClipDistance()/100);
		view.setBackClipDistance(back); 
		view.getViewPlatform().setActivationRadius(0.01f);
		// Orders transparent shapes by geometry so overlapping translucent features blend in depth
		// order.
		view.setTransparencySortingPolicy(View.TRANSPARENCY_SORT_GEOMETRY);
		// Attached last, once lights, themes, streaming client and animation are all children, so
		// the whole graph goes live in one step.
		m_su.addBranchGraph(m_sceneBGParent);	
        viewpoint.display();
	} // of constructor

    /**
     * Sets m_bounds before lightScene and addScene, which both use it, then nests scene group in
     * scale transform in parent group and compiles the parent.
     */
    private void createSceneGraph(Iterator<DbTheme> iterator)
    {		
		m_sceneBG = new Vis3dSceneBG();
		// These capabilities let children be added, read and replaced after the graph is compiled
		// and live.
		m_sceneBG.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		m_sceneBG.setCapability(BranchGroup.ALLOW_CHILDREN_READ);		
		m_sceneBG.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

        m_bounds = new BoundingSphere(new Point3dJ3dGlobal(0, 0, 0), BOUNDSIZE);
		lightScene();

        addScene(iterator);

        // Scene transform scaled down by 0.0001
		m_sceneTGtfm = new Transform3D();
		// Local metres become view units: a feature 6.4e6 from the origin lands at 640 units, well
		// inside the 100000 back clip.
		m_sceneTGtfm.setScale(.0001);
        m_sceneTG = new TransformGroup(m_sceneTGtfm); 
        // Read and write capabilities keep the scale transform changeable after the graph goes
        // live.
        m_sceneTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        m_sceneTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);	 

		m_sceneTG.addChild(m_sceneBG);    
		m_sceneBGParent = new BranchGroup();
		m_sceneBGParent.addChild(m_sceneTG); 
		// The streaming client and animation are siblings of the scaled group, so they are not
		// under the scale transform.
		m_sceneBGParent.addChild(StreamingClient.STREAMING_CLIENT);	
		
		m_sceneBGParent.addChild(m_animation);
		
		// Compiled after every child is added; only the capabilities set above allow later changes
		// to the compiled groups.
		m_sceneBGParent.compile();		
	} // of createSceneGraph
	
	/**
	 * A field initializer, so it already exists when createSceneGraph adds it to the parent group.
	 */
	public final Vis3dAnimation m_animation = new Vis3dAnimation();

	/**
	 * One ambient light and two directional lights pointing in opposite directions along x, so
	 * both sides of the globe get light.
	 */
	private void lightScene()
	{
		{
			AmbientLight light = new AmbientLight(WHITE);
			light.setInfluencingBounds(m_bounds);
			m_sceneBG.addChild(light);	
		}
		
		{
			Vector3f lightdir = new Vector3f(-1f,0f,0f);
			DirectionalLight light = new DirectionalLight(WHITE,lightdir);
			light.setInfluencingBounds(m_bounds);
			m_sceneBG.addChild(light);
		}

		{
			Vector3f lightdir = new Vector3f(1f,0f,0f);
			DirectionalLight light = new DirectionalLight(WHITE,lightdir);
			light.setInfluencingBounds(m_bounds);
			m_sceneBG.addChild(light);
        }		

		System.out.println("Light scene...");
	}

	/**
	 * The viewpoint's spatial reference navigation object builds the behavior; it becomes the
	 * platform behavior that moves the view.
	 */
	private void orbitControls(Canvas3D canvas3D, DbViewpoint viewpoint)
	{		
		System.out.println("Create orbit ctrl.");
        m_orbitBehavior = viewpoint.m_srid.m_navigation.createOrbitControls(canvas3D, viewpoint);
		m_orbitBehavior.setSchedulingBounds(m_bounds);
		m_su.getViewingPlatform().setViewPlatformBehavior(m_orbitBehavior);
	} // of orbitControls

	private Node loadAxes()
	{

		LineArray axes = new LineArray(3*6,GeometryArray.COORDINATES | GeometryArray.COLOR_3);
		
		// Three segments, each from the origin to 1000 local units along x, y and z, which is 0.1
		// view units after scaling.
		axes.setCoordinates(0, new double[]{0,0,0,1000,0,0,
										    0,0,0,0,1000,0,
										    0,0,0,0,0,1000});
		// Three bytes per vertex: each segment starts at 127,0,0 at the origin and ends at 0,0,127
		// at its tip.
		axes.setColors(0, new byte[]{127,0,0,0,0,127,
										  127,0,0,0,0,127,
										  127,0,0,0,0,127});

		Shape3D result = new Shape3D(axes);								
		// Picking searches the scene group for features; the axes are not one.
		result.setPickable(false);
		return result;
	} 

    private void addScene(Iterator<DbTheme> iterator)
    {
        Node axes = loadAxes();
        if (axes != null) {
			m_sceneBG.addChild(axes);
        }

        // Given the same bounds as the lights so the client stays scheduled wherever the features
        // are.
        StreamingClient.STREAMING_CLIENT.setSchedulingBounds(m_bounds);
        DbTheme theme;
        while (iterator.hasNext()) {
            theme = iterator.next();
            // Each theme is paired with the top frame's servlet URL before joining the streaming
            // client.
            StreamingClient.STREAMING_CLIENT.addTheme(new ClientTheme(theme,
                                                                      m_topLevel.m_rootServletUrl));
        }
    } // of addScene

	/** Printing singleton exception to console. */
	public static class Vis3dExceptionHandler
	{
		/**
		 * Keyed by the full printed stack trace, so an exception with the same message and call
		 * path prints only once per run.
		 */
		private static final HashSet<String> m_exceptions = new HashSet<String>();
		
		public static void raiseOnce(Exception e)
		{
			// The trace is rendered to text first so it can serve as the set key.
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(s));
			String str = new String(s.toByteArray());
			if (!m_exceptions.contains(str))
			{
				m_exceptions.add(str);
      	        System.out.println(Vis3dExceptionHandler.class + ":");

				e.printStackTrace(System.out);
			}

		}
	}
	/**
	 * Behavior that animates the view between queued SDO eye locations,
	 * woken up on every frame.
	 */
	public static class Vis3dAnimation extends Behavior
	{
		/**
		 * One elapsed frame, so processStimulus runs on every frame while it re-registers.
		 */
		private final WakeupOnElapsedFrames wakeupCondition = new WakeupOnElapsedFrames(1);
		
		private double m_heightStart;
		private double m_heightEnd;
		private double m_heightCurrent;
		private double m_logHeightStart;
		private double m_logHeightEnd;
		private double m_logHeightCurrent;
		private double m_progressTime;
		private double m_timeStart;		
		private double m_progressHeight;
		
		/**
		 * Parallel queues: index 0 of each is the flight in progress, and all eight grow and
		 * shrink together.
		 */
		private Vector<Point3dSdo> m_currentSdoEyeLocation = new Vector<Point3dSdo>();
		private Vector<Point3dSdo> m_newSdoEyeLocation = new Vector<Point3dSdo>();
		
		private Vector<Vector3dSdo> m_currentSdoCenterVector = new Vector<Vector3dSdo>();
		private Vector<Vector3dSdo> m_currentSdoUpVectorNormalized = new Vector<Vector3dSdo>();
		private Vector<Vector3dSdo> m_newSdoCenterVector = new Vector<Vector3dSdo>();
		private Vector<Vector3dSdo> m_newSdoUpVectorNormalized = new Vector<Vector3dSdo>();
		
		private Vector<Long> m_numMillis = new Vector<Long>();
		private Vector<Boolean> m_accelerateFocussingOnTarget = new Vector<Boolean>();
		
		protected Vis3dAnimation()
		{
			super();
			
			// Scheduling bounds.
			BoundingSphere bounds = new BoundingSphere(new Point3dJ3dLocal(0,0,0),1e9);
			setSchedulingBounds(bounds);
			setEnable(true);
		}// of constructor

		public void initialize()
		{
			// Only arms the first frame; processStimulus re-arms itself at its end or it would run
			// just once.
			wakeupOn (wakeupCondition);
		}
		
		/**
		 * Overrides method in Behavior. Performs transformation if view has
		 * not achieved its target.
		 */
		@SuppressWarnings("unchecked")
		public synchronized void processStimulus(Enumeration criteria)
		{		
				// A new flight starts only when none is active and the queue has an entry;
				// otherwise the head keeps running.
				if (!WRAPPER.m_canvas3d.m_animationActive && m_currentSdoEyeLocation.size() > 0)
				{					
					System.out.println("Animation starts...");
					WRAPPER.m_canvas3d.m_animationActive = true;
										
					m_heightStart = m_currentSdoEyeLocation.elementAt(0).z;
					m_heightEnd = m_newSdoEyeLocation.elementAt(0).z;
					m_heightCurrent = m_heightStart;
					
					// Height moves geometrically: from 1000 to 100000, halfway in time gives exp
					// of the mean log, 10000. Both heights must be positive for the logs to be
					// finite.
					m_logHeightStart = Math.log(m_heightStart);
					m_logHeightEnd = Math.log(m_heightEnd);
					m_logHeightCurrent = m_logHeightStart;
					
					m_progressTime = 0;
					m_timeStart = System.currentTimeMillis();
					
					m_progressHeight = 0;
				}
				if (WRAPPER.m_canvas3d.m_animationActive)
				{
					// Fraction of the head animation's duration elapsed, capped at 1. For example,
					// 500 ms into 2000 ms gives 0.25. A zero duration counts as 1 ms, so 0/0 cannot
					// make it NaN.
					m_progressTime = Math.min((System.currentTimeMillis() - m_timeStart)/Math.max(m_numMillis.firstElement(),1),1);

					m_logHeightCurrent = m_logHeightStart+(m_logHeightEnd-m_logHeightStart)*m_progressTime;
					m_heightCurrent = Math.exp(m_logHeightCurrent);
					
					// Clamps exp and log rounding so the height never leaves the start to end
					// range.
					if (m_heightCurrent > Math.max(m_heightStart, m_heightEnd))
					{
						m_heightCurrent = Math.max(m_heightStart, m_heightEnd);
					}
					if (m_heightCurrent < Math.min(m_heightStart, m_heightEnd))
					{
						m_heightCurrent = Math.min(m_heightStart, m_heightEnd);
					}

					// Height progress is the fraction of height change covered: 1000 to 100000 at
					// 10000 gives 9000/99000, about 0.091, while time is 0.5. Differences under
					// 1000 use time progress instead, which also avoids dividing by zero for equal
					// heights.
					m_progressHeight = (Math.abs(m_heightEnd-m_heightStart) < 1e3)? m_progressTime : (m_heightCurrent-m_heightStart)/(m_heightEnd-m_heightStart);
					
					// The viewpoint's navigation moves the view, given the head entry and both
					// progress fractions.
					WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.interpolateSingleSdoLocation(
																									m_currentSdoEyeLocation.elementAt(0),
																									m_currentSdoCenterVector.elementAt(0),
																									m_currentSdoUpVectorNormalized.elementAt(0),
																									m_newSdoEyeLocation.elementAt(0),
																									m_newSdoCenterVector.elementAt(0),
																									m_newSdoUpVectorNormalized.elementAt(0),
																									m_progressHeight, 
																									m_progressTime);

					// On completion the canvas targets reset to zero and the head of every queue
					// is dropped; the next frame starts the following entry, if any.
					if (m_progressTime >= 1)
					{
						System.out.println("Animation ends...");
						WRAPPER.m_canvas3d.m_animationActive = false;
						
						WRAPPER.m_canvas3d.m_targetEyeJ3dLocationGlobal.set(0,0,0);
						WRAPPER.m_canvas3d.m_targetCenterJ3dLocationGlobal.set(0,0,0);
						WRAPPER.m_canvas3d.m_targetEyeJ3dLocationLocal.set(0,0,0);
						WRAPPER.m_canvas3d.m_targetCenterJ3dLocationLocal.set(0,0,0);
						
						m_currentSdoEyeLocation.removeElementAt(0);
						m_currentSdoCenterVector.removeElementAt(0);
						m_currentSdoUpVectorNormalized.removeElementAt(0);
						m_newSdoEyeLocation.removeElementAt(0);
						m_newSdoCenterVector.removeElementAt(0);
						m_newSdoUpVectorNormalized.removeElementAt(0);
						m_numMillis.removeElementAt(0);
						m_accelerateFocussingOnTarget.removeElementAt(0);

					}
				}
			// Re-arm for the next frame; without this the behavior stops after this call.
			wakeupOn (wakeupCondition);
		}// of processStimulus

	    /** Queues an animation from the current to the new view.
	     * @param numMillis duration of the animation in milliseconds
	     * @param accelerateFocussingOnTarget ease into target
	     */	
		public synchronized void interpolateSdoAnimation(Point3dSdo currentEyeLocation, Vector3dSdo currentCenterVector, Vector3dSdo currentUpVectorNormalized, 
				Point3dSdo newEyeLocation, Vector3dSdo newCenterVector, Vector3dSdo newUpVectorNormalized, 
				long numMillis, boolean accelerateFocussingOnTarget)
		{
			{
				// append to end
				m_currentSdoEyeLocation.add(currentEyeLocation);
				// Synchronized with processStimulus, so appends never interleave with head
				// removal; a queued flight starts on a later frame once no flight is active.
				m_currentSdoCenterVector.add(currentCenterVector);
				m_currentSdoUpVectorNormalized.add(currentUpVectorNormalized);
				
				m_newSdoEyeLocation.add(newEyeLocation);
				m_newSdoCenterVector.add(newCenterVector);
				m_newSdoUpVectorNormalized.add(newUpVectorNormalized);
				m_numMillis.add(numMillis);
				m_accelerateFocussingOnTarget.add(accelerateFocussingOnTarget);
			}

		}// of interpolateSdoAnimation
	}

} // of class WrapVis3D
