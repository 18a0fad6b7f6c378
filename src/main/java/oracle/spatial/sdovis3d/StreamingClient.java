/*
 * Streams themes into the Java 3D scene from two threads. addTheme queues themes; a background
 * thread started by initialize takes them one at a time, queries each one and loads its nodes. It
 * then hands finished themes to an insertion queue and afterwards streams shared textures every
 * half second. The behavior, woken every 50 ms, adds queued themes and the theme being loaded to
 * the scene. Only when there was none does it ask the canvas for features in the view frustum and
 * load their detail. Both paths and LoadDetailBehavior share the set of expandable leaf features.
 */
package oracle.spatial.sdovis3d;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupOnElapsedTime;

import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.SharedDbTextures;

public class StreamingClient extends Behavior {
  private final int DELAY_IN_MS = 50; // streaming frequency
  /**
   * Re-armed at the end of each processStimulus, so stimuli are spaced by at least this delay plus
   * processing time.
   */
  private final WakeupCondition m_timeOut = new WakeupOnElapsedTime(DELAY_IN_MS);
  private Vector<ClientTheme> m_themesQueuedForStreaming = new Vector<ClientTheme>();
  private Vector<ClientTheme> m_themesQueuedForSceneGraphInsertion = new Vector<ClientTheme>();
  private Vector<ClientTheme> m_themesFinished = new Vector<ClientTheme>();
  private HashMap<String, ClientTheme> m_allThemes = new HashMap<String, ClientTheme>();

  private ClientTheme m_currentTheme = null;
  private Set<Vis3dFeatureBG> m_expandableLeafFeatures = new HashSet<Vis3dFeatureBG>();
  public static final StreamingClient STREAMING_CLIENT = new StreamingClient();
  
  public StreamingClient() {
    System.out.println("Added time behavior.");
  }

  public synchronized void addTheme(ClientTheme ct) {
    m_themesQueuedForStreaming.add(ct);
    m_allThemes.put(ct.m_dbTheme.getName(), ct);
  }

  public ClientTheme lookupTheme(DbTheme theme) {
    // A theme not registered through addTheme gets a client theme created on demand; it is kept
    // for later lookups but never queued for streaming.
    if (!m_allThemes.containsKey(theme.getName()))
      m_allThemes.put(theme.getName(), new ClientTheme(theme, null));
    return m_allThemes.get(theme.getName());
  }
  
  protected synchronized ClientTheme removeTheme() {
    try {
      // Vector.remove(0) on an empty queue throws, and that is turned into null to signal that no
      // theme is left.
      return m_themesQueuedForStreaming.remove(0);
    } catch (ArrayIndexOutOfBoundsException e) {
      return null;
    }
  }
  
  public void initialize() {
    m_streamingThread = new StreamingThread();
    m_streamingThread.start();
    wakeupOn(m_timeOut);
  }

  
  protected static int GEOMS_LOADED_PER_STIMULUS = 2000;
  protected static long m_lastStimulusProcessingEnded = 0;
  protected static long m_stimulusProcessingInMillis = 100;
  
  public void processStimulus(Enumeration criteria) {
    m_lastStimulusProcessingEnded = System.currentTimeMillis();
    boolean streamedInitial = streamInitialThemes();
    if (!streamedInitial) {
      streamMoreDetail();
    }
    m_lastStimulusProcessingEnded = System.currentTimeMillis();
    wakeupOn(m_timeOut);
  }
  
  /**
   * Streaming themes that have not been streamed so far. This
   * comprises the pre-fetched themes as well as themes left over
   * from initial stimulus.
   * @return true if something streamed, false if nothing streamed.
   */
  private boolean streamInitialThemes() {
    boolean streamed = false;
    while (m_themesQueuedForSceneGraphInsertion.size() > 0) {
      ClientTheme ct = m_themesQueuedForSceneGraphInsertion.remove(0);
      ct.addThemeBGToParent(WrapVis3D.WRAPPER.m_sceneBG); // add theme BG first
      ct.addNodesToSceneGraph();                          // then add geoms
      m_themesFinished.add(ct);
      streamed = true;
    }
    final ClientTheme currentTheme = m_currentTheme; // the streaming thread may null the field
    // The theme still being loaded is added on each stimulus while the thread keeps loading it.
    if (currentTheme != null) { // from initial stimulus
      currentTheme.addThemeBGToParent(WrapVis3D.WRAPPER.m_sceneBG);   // add theme BG first
      currentTheme.addNodesToSceneGraph(); // then add geoms
      streamed = true;
    }
    return streamed;
  }
  
  /**
   * Double between 0 and 1, indicating how much streaming for current theme is done.
   */
  public double m_streamingProgress = 1.0;
  protected StreamingThread m_streamingThread;

  private void streamMoreDetail() {
    // While animating, one feature is picked for the current view and one for the animation
    // target, so detail near the destination loads ahead; otherwise two are picked for the current
    // view.
    if (WrapVis3D.WRAPPER.m_canvas3d.m_animationActive) {
      streamMoreDetail(WrapVis3D.WRAPPER.m_canvas3d.pickNextFeaturesInFrustum(
          m_expandableLeafFeatures, 1, 
          WrapVis3D.WRAPPER.m_canvas3d.m_eyeJ3dLocationGlobal, 
          WrapVis3D.WRAPPER.m_canvas3d.m_centerJ3dLocationGlobal));
      streamMoreDetail(WrapVis3D.WRAPPER.m_canvas3d.pickNextFeaturesInFrustum(
          m_expandableLeafFeatures, 1, 
          WrapVis3D.WRAPPER.m_canvas3d.m_targetEyeJ3dLocationGlobal, 
          WrapVis3D.WRAPPER.m_canvas3d.m_targetCenterJ3dLocationGlobal));
    } else {
      streamMoreDetail(WrapVis3D.WRAPPER.m_canvas3d.pickNextFeaturesInFrustum(
          m_expandableLeafFeatures, 2, 
          WrapVis3D.WRAPPER.m_canvas3d.m_eyeJ3dLocationGlobal, 
          WrapVis3D.WRAPPER.m_canvas3d.m_centerJ3dLocationGlobal));
    }
  }
  
  private void streamMoreDetail(Vector<Vis3dFeatureBG> detailCandidates) {
    if (detailCandidates != null) {
      for (int i = 0; i < detailCandidates.size(); i++) {
        Vis3dFeatureBG vis3dFeature = detailCandidates.get(i);
        // A null entry ends the whole batch, not just this element.
        if (vis3dFeature == null)
          return;
        LoadDetailBehavior.loadDetail(vis3dFeature, m_expandableLeafFeatures);
      }
    }
  }
  
  protected class StreamingThread extends Thread {
    StreamingThread() {
      setPriority(MAX_PRIORITY);
      System.out.println("Streaming Thread priority (1 - 10): " + getPriority());
    }
    
    public void run() {
      System.out.println("Streaming Client Thread starts...");
      // First load all queued themes
      boolean nothingQueued = false;
      try {
    	while (!nothingQueued) {
  
  	      if (m_currentTheme == null) {
  	        m_currentTheme = removeTheme();
  	        if (m_currentTheme == null) {
                System.out.println("All themes loaded:");
  	          nothingQueued = true;
  	        } else {
  	          // The flag passed to queryTheme is true when a root servlet URL is set.
  	          m_currentTheme.queryTheme(WrapVis3D.WRAPPER.m_topLevel.m_rootServletUrl != null);
  	        }
  	      }
  	      
  	      if (!nothingQueued) {
  	        // One node is loaded per pass; when none is left, the theme moves to the insertion
  	        // queue and the next queued theme is taken.
  	        if (m_currentTheme.hasNextNode()) {
  	          m_currentTheme.loadNextNode(m_expandableLeafFeatures);
  	        } else {
  	          // The theme joins the insertion queue before the field is cleared, so the behavior
  	          // can always reach it through one of the two.
  	          m_themesQueuedForSceneGraphInsertion.add(m_currentTheme);
  	          m_currentTheme = null;
  	        }
  	      }
    	}
    	// Infinite loop checking for new textures requiring streaming
	    System.out.println("Streaming Client Thread goes into loop...");
	    while(true) {
	    	long t0 = System.currentTimeMillis();
	    	SharedDbTextures.streamTextures();
	    	long t1 = System.currentTimeMillis();
	    	if ((t1-t0)>0) System.out.println("Streaming took "+(t1-t0)+".");
	    	// This loop never ends normally; an interruption during sleep, like any other
	    	// exception, leaves run as a RuntimeException.
	    	sleep(500);
	    }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }
}
