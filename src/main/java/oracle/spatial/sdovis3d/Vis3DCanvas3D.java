package oracle.spatial.sdovis3d;

import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.J3DGraphics2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import oracle.spatial.sdovis3d.SdoIterator.Sdo3dTuple;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dJ3dGlobal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dJ3dLocal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Point3dSdo;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dJ3dLocal;
import oracle.spatial.sdovis3d.Vis3dNavigation.Vector3dSdo;
import oracle.spatial.sdovis3d.db.DbViewpoint;

public class Vis3DCanvas3D extends Canvas3D
{
	//offscreen rendering buffer and rendering objects
        private final BufferedImage m_drawImage;
	private final Graphics2D m_drawGraphics2d;
	private final J3DGraphics2D m_render2D;
	
	//width and height of screen
	public final int m_panelWidth, m_panelHeight;
	
	//font for text displayed permanently in screen upper left-hand corner
	private final Font m_msgsFont;
	
	//viewpoint whose parameters are saved/restored
	protected final DbViewpoint m_viewpoint;
	
	//tags defined with user-specified text and 2D graphics
	private final Vector<Vis3dTag> m_tags;
	
	//text color
	public static final Color TEXT_COLOR = new Color(128, 0, 0);
	//message background color
	public static final Color BACKGROUND_COLOR = new Color(255, 255, 128);
	//shadow color for message boxes
	public static final Color SHADOW_COLOR = new Color(128, 128, 128, 128);
	
	/** True if an animation is active; zoom and rotate mouse movements behave differently */	
	public boolean m_animationActive = false;	
	
	/** J2D (IPCS) location of mouse cursor */
	protected Point2d m_mousePixelLocation = new Point2d(0, 0);
	
	/** 3D location of viewer's eye in vworld global CS */
        public Point3dJ3dGlobal m_eyeJ3dLocationGlobal = new Point3dJ3dGlobal(0,0,0);

	/** 3D location of viewed point on Earth in vworld global CS */
	public Point3dJ3dGlobal m_centerJ3dLocationGlobal = new Point3dJ3dGlobal(0,0,0);
	
	/** 3D target location of viewer's eye in vworld global CS */
        public Point3dJ3dGlobal m_targetEyeJ3dLocationGlobal = new Point3dJ3dGlobal(0,0,0);
	
	/** 3D target location of viewed point on Earth in vworld global CS */
	public Point3dJ3dGlobal m_targetCenterJ3dLocationGlobal = new Point3dJ3dGlobal(0,0,0);
	
	/** 3D location of viewer's eye in local CS after applying sceneTG transform */
        public Point3dJ3dLocal m_eyeJ3dLocationLocal = new Point3dJ3dLocal(0,0,0);
	
	/** 3D location of viewed point on Earth in local CS after applying sceneTG transform */
	public Point3dJ3dLocal m_centerJ3dLocationLocal = new Point3dJ3dLocal(0,0,0);
	
	/** 3D target location of viewer's eye in local CS after applying sceneTG transform */
        public Point3dJ3dLocal m_targetEyeJ3dLocationLocal = new Point3dJ3dLocal(0,0,0);
	
	/** 3D target location of viewed point on Earth in local CS after applying sceneTG transform */
	public Point3dJ3dLocal m_targetCenterJ3dLocationLocal = new Point3dJ3dLocal(0,0,0);
	
	/** 3D location of mouse in SDO coords */
	public Point3dSdo m_mouseSdoLocation = new Point3dSdo(0,0,0);
	
	/** 3D location of viewer's eye in SDO coords */
	public Point3dSdo m_eyeSdoLocation = new Point3dSdo(0,0,0);
		
	/** 3D location of viewed point on Earth in SDO coords */
	public Point3dSdo m_centerSdoLocation = new Point3dSdo(0,0,0);
		
	/** 3D vector indicating the "up" direction in the user's perspective, in SDO coords */
	public Vector3dSdo m_upSdoVector = new Vector3dSdo(0,0,0);
	
	/** 3D vector indicating the "up" direction in the user's perspective, in local coords */
	public Vector3dJ3dLocal m_upJ3dLocalVector = new Vector3dJ3dLocal(0,0,0);
	
	/** Sdo3dTuple user data for 3D shape currently being pointed at by mouse cursor */
	public Sdo3dTuple m_tupleCurrentlyUnderMouse = null;
		
	
	/**
	 * In its own coordinates the view platform looks along -Z with +Y up. These points are mapped
	 * through the platform transform to get the world up and look-at.
	 */
	private static final Point3dJ3dLocal originalUpVector = new Point3dJ3dLocal(0,1,0);
	private static final Point3dJ3dLocal originalLookAtPoint = new Point3dJ3dLocal(0,0,-1);
		

	public Vis3DCanvas3D(GraphicsConfiguration gCfg, int panelWidth, int panelHeight, DbViewpoint viewpoint)
	{
		super(gCfg);
		
		m_viewpoint = viewpoint;
		
		//create J2D rendering buffer
		m_panelWidth = panelWidth;
		
		//height of buffer that Java 3D renders into; this will have gadget height removed
		m_panelHeight = panelHeight - 23;
		
		//create navigation UI block
		Vis3dNavUI.BLOCK = new Vis3dNavUIBlock(2, 24);
		
		//create offscreen buffer for application-specific
		//2D graphics that we are going to render
		m_drawImage = new BufferedImage(m_panelWidth, m_panelHeight, BufferedImage.TYPE_4BYTE_ABGR);
		// The ABGR type gives an alpha channel, so cleared areas stay transparent over the 3D
		// image.
		m_drawGraphics2d = m_drawImage.createGraphics();
		
		//obtain J3DGraphics2D object into which we will paste the offscreen buffer next
		m_render2D = this.getGraphics2D();
		
		//create font for permanent text information display
		m_msgsFont = new Font("Courier New", Font.BOLD, 12);
		
		//create tag Vector
		m_tags = new Vector<Vis3dTag>();
	}
	
	/** Adds a Vis3dTag to the Vis3DCanvas3D **/
	public void addTag(Vis3dTag tag)
	{	m_tags.add(tag);
	}

	/** Displays tags **/
	private void displayTags()
	{	int i, j;
		int maxLength;
		String[] stringArray;
		Vis3dTag tag;
		Point pixelCS;
		int lineLength;
		
		for(i = 0; i < m_tags.size(); i++)
		{	tag = m_tags.get(i);
			Point3dSdo labelPoint = new Point3dSdo(tag.m_tuple.getGeom().getLabelPointXYZ());
			pixelCS = m_viewpoint.m_srid.m_navigation.tfmSdoToJ2dPixelCS(labelPoint);
			
			//get strings
			stringArray = tag.toStrings();
			
			//compute longest string
			maxLength = 0;
			for(j = 0; j < stringArray.length; j++)
				if(stringArray[j].length() > maxLength)
					maxLength = stringArray[j].length();
			
			//compute width and height of text field
			lineLength = maxLength * 7 + 3;
			// Box size is estimated, not measured: 7 pixels per character plus 3, and 10 pixels
			// per extra line plus the first-line offset and 1. For 3 lines of at most 20
			// characters that gives 143 by 31. The 10 matches TEXT_FIELD_LINE_SPACING, so change
			// both together or the text overflows the box.
			int fieldHeight = 10 * (stringArray.length - 1) + TEXT_FIELD_FIRST_LINE_OFFSET_Y + 1;
			
			//draw shadow
			m_drawGraphics2d.setColor(Vis3DCanvas3D.SHADOW_COLOR);
			m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_1);
			
			// The shadow is drawn first so the box, bar and lines cover it. It sits 10 pixels up
			// and left of the box and is widened by the bar width, so the bar also casts a shadow.
			m_drawGraphics2d.fillRect(pixelCS.x + TEXT_FIELD_OFFSET_X + TEXT_FIELD_SHADOW_OFFSET_X - (int)Vis3DCanvas3D.STROKE_9.getLineWidth(), 
						pixelCS.y + TEXT_FIELD_OFFSET_Y + TEXT_FIELD_SHADOW_OFFSET_Y, 
						lineLength + (int)Vis3DCanvas3D.STROKE_9.getLineWidth(), 
						fieldHeight);
						
			//draw line
			m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_3);
			m_drawGraphics2d.drawLine(pixelCS.x, pixelCS.y, 
				      pixelCS.x + TEXT_FIELD_OFFSET_X + TEXT_FIELD_SHADOW_OFFSET_X - (int)Math.floor(Vis3DCanvas3D.STROKE_3.getLineWidth()/2.0) - (int)Vis3DCanvas3D.STROKE_9.getLineWidth() - 1, 
				      pixelCS.y + TEXT_FIELD_OFFSET_Y + TEXT_FIELD_SHADOW_OFFSET_Y + 1);
			m_drawGraphics2d.setColor(TEXT_COLOR);
			m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_3);
			// The connector stops at the bar's left edge: 50 - 1 - 9 - 1 puts its end 39 pixels
			// right of the tag point.
			m_drawGraphics2d.drawLine(pixelCS.x, pixelCS.y, 
			               pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Math.floor(Vis3DCanvas3D.STROKE_3.getLineWidth()/2.0) - (int)Vis3DCanvas3D.STROKE_9.getLineWidth() - 1,
				       pixelCS.y + TEXT_FIELD_OFFSET_Y + 1);
			m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_9);
			// The 9-pixel-wide bar runs down the box's left edge. Half the width is added to the
			// top end and taken from the bottom end, so the square caps stay within the box
			// height.
			m_drawGraphics2d.drawLine(pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0) - 1, 
				         pixelCS.y + TEXT_FIELD_OFFSET_Y + (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0), 
				         pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0) - 1, 
			                 pixelCS.y + TEXT_FIELD_OFFSET_Y - (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0) + fieldHeight);
			m_drawGraphics2d.setColor(BACKGROUND_COLOR);
			m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_7);
			m_drawGraphics2d.drawLine(pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0) - 1, 
				         pixelCS.y + TEXT_FIELD_OFFSET_Y + (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0), 
				         pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0) - 1, 
			                 pixelCS.y + TEXT_FIELD_OFFSET_Y + (int)Math.floor(Vis3DCanvas3D.STROKE_9.getLineWidth()/2.0));
			m_drawGraphics2d.setColor(Vis3DCanvas3D.TEXT_COLOR);
			m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_1);
			// This line and the next are the two diagonals of the 9-by-9 square at the top of the
			// bar. For the tag point (0,0) they run from (41,10) to (49,18) and from (49,10) to
			// (41,18).
			m_drawGraphics2d.drawLine(pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Vis3DCanvas3D.STROKE_9.getLineWidth(), 
						  pixelCS.y + TEXT_FIELD_OFFSET_Y, 
						  pixelCS.x + TEXT_FIELD_OFFSET_X - 1, 
						  pixelCS.y + TEXT_FIELD_OFFSET_Y - 1 + (int)Vis3DCanvas3D.STROKE_9.getLineWidth());
			m_drawGraphics2d.drawLine(pixelCS.x + TEXT_FIELD_OFFSET_X - 1, 
						  pixelCS.y + TEXT_FIELD_OFFSET_Y, 
						  pixelCS.x + TEXT_FIELD_OFFSET_X - (int)Vis3DCanvas3D.STROKE_9.getLineWidth(), 
						  pixelCS.y + TEXT_FIELD_OFFSET_Y - 1 + (int)Vis3DCanvas3D.STROKE_9.getLineWidth());
			
			
			//draw blank rectangle
	        	m_drawGraphics2d.setColor(BACKGROUND_COLOR);
	        	m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_1);
	        	m_drawGraphics2d.fillRect(pixelCS.x + TEXT_FIELD_OFFSET_X, 
				  pixelCS.y + TEXT_FIELD_OFFSET_Y, 
				  lineLength, 
				  fieldHeight);
				  
			//draw other border of rectangle
        		m_drawGraphics2d.setColor(TEXT_COLOR);
        		m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_1);
			m_drawGraphics2d.drawRect(pixelCS.x + TEXT_FIELD_OFFSET_X, 
						  pixelCS.y + TEXT_FIELD_OFFSET_Y, 
						  lineLength, 
						  fieldHeight);

			//draw strings
			m_drawGraphics2d.setColor(TEXT_COLOR);
			for(j = 0; j < stringArray.length; j++)
				m_drawGraphics2d.drawString(stringArray[j],
							    pixelCS.x + TEXT_FIELD_OFFSET_X + TEXT_FIELD_FIRST_LINE_OFFSET_X,
							    pixelCS.y + TEXT_FIELD_OFFSET_Y + j * TEXT_FIELD_LINE_SPACING + TEXT_FIELD_FIRST_LINE_OFFSET_Y);
		}
	}
	
	/** Defines a series of stroke constants */
	private static final BasicStroke STROKE_1 = new BasicStroke(1);
	private static final BasicStroke STROKE_3 = new BasicStroke(3);
	/** All the bar and connector offsets in displayTags are computed from these widths. */
	private static final BasicStroke STROKE_7 = new BasicStroke(7);
	private static final BasicStroke STROKE_9 = new BasicStroke(9);
	
	/** Relative offset between pixel coordinate of graphic element associated with tag and starting point (upper left-hand corner) of text */
	private static final int TEXT_FIELD_OFFSET_X = +50;
	private static final int TEXT_FIELD_OFFSET_Y = +10;
	private static final int TEXT_FIELD_SHADOW_OFFSET_X = -10;
	private static final int TEXT_FIELD_SHADOW_OFFSET_Y = -10;
	private static final int TEXT_FIELD_LINE_SPACING = 10;
	private static final int TEXT_FIELD_FIRST_LINE_OFFSET_X = 3;
	private static final int TEXT_FIELD_FIRST_LINE_OFFSET_Y = 10;
	
	/** Clears the J2D surface before displaying J2D UI objects */
	private void clearSurface() 
	{	m_drawGraphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
          	// The CLEAR composite makes every pixel transparent so the 3D scene shows through.
          	// SRC_OVER must be restored afterwards, or every later draw would also erase.
          	m_drawGraphics2d.fillRect(0, 0, m_panelWidth, m_panelHeight);
          	m_drawGraphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
	        m_drawGraphics2d.setColor(Color.BLACK);
	}
		
	/** Determines the Eye location and the two vectors that have their origin at the EC and tip at:
	    (1) up point
	    (2) lookat point
	    Uses the original renderer transform and transforms from UC to EC
	 */	
	protected void determineEC(Transform3D xfm, Point3dJ3dLocal eye, Vector3dJ3dLocal up, Point3dJ3dLocal lookat) {
		Vector3dJ3dLocal eyeVector = new Vector3dJ3dLocal();
		
		//  Get the eye location in EC
		xfm.get(eyeVector);
		eye.set(eyeVector.getX(), eyeVector.getY(), eyeVector.getZ());
			
		//  Transform the up vector from UC to EC
		Point3dJ3dLocal upPoint = new Point3dJ3dLocal();
		// originalUpVector is transformed as a point, so the translation is included; subtracting
		// the eye afterwards leaves only the direction, which is then normalized.
		xfm.transform(originalUpVector, upPoint);
		up.x = upPoint.x - eye.x;
		up.y = upPoint.y - eye.y;
		up.z = upPoint.z - eye.z;
		up.normalize();
			
		//  Transform the lookpoint vector from UC to EC
		xfm.transform(originalLookAtPoint, lookat);	
	}
	
	
	/** Renders all 2D graphics objects into the off-screen buffer, and then posts the off-screen buffer into the J3DGraphics2D object */
	public void postRender()
	{	int j;
		
		clearSurface();
		
		//clear both message areas with the background color
		m_drawGraphics2d.setColor(BACKGROUND_COLOR);
		m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_1);
		// Bottom band 60 pixels high for the logos and camera text, top band 20 pixels high for
		// the mouse and feature text.
		m_drawGraphics2d.fillRect(2, m_panelHeight - 60 + 2, m_panelWidth, 60);
		m_drawGraphics2d.fillRect(2, 2, m_panelWidth, 20);
		
		//draw logos
		int logoPositionX = 5;
		int logoPositionY = m_panelHeight - 5;
		// Logos are laid out left to right, bottom-aligned 5 pixels above the panel bottom with
		// 5-pixel gaps. The final X is where the eye/up/center text starts, so the text always
		// sits right of the last logo. LOGOS is null when the config failed to load.
		if(Vis3DConfig.LOGOS != null)
			for(j = 0; j < Vis3DConfig.LOGOS.length; j++)
			{	m_drawGraphics2d.drawImage(Vis3DConfig.LOGOS[j], logoPositionX, logoPositionY - Vis3DConfig.LOGOS[j].getHeight(), null);
				logoPositionX += Vis3DConfig.LOGOS[j].getWidth() + 5;
			}
		
		//draw location and up vector of camera
		m_drawGraphics2d.setFont(m_msgsFont);
		m_drawGraphics2d.setColor(BACKGROUND_COLOR);
		
		//get viewer transform
		Transform3D t3d = new Transform3D();
		// Reads the current view platform transform. The eye, up and center derived from it are
		// stored in fields that mouse picking uses later, so picking before the first frame uses
		// the initial (0,0,0) values.
		WrapVis3D.WRAPPER.m_su.getViewingPlatform().getViewPlatformTransform().getTransform(t3d);
		
		// Mouse picking on the event thread reads the local eye while frames render, so it is
		// stored only once it holds local values.
		Point3dJ3dLocal eyeLocal = new Point3dJ3dLocal();
		determineEC(t3d, eyeLocal, m_upJ3dLocalVector, m_centerJ3dLocationLocal);
		
		// The global copies are taken before the inverse scene transform is applied below. After
		// that the local fields no longer hold vworld values.
		m_eyeJ3dLocationGlobal = new Point3dJ3dGlobal(eyeLocal.x, eyeLocal.y, eyeLocal.z);
		m_centerJ3dLocationGlobal = new Point3dJ3dGlobal(m_centerJ3dLocationLocal.x, m_centerJ3dLocationLocal.y, m_centerJ3dLocationLocal.z);
		
		//apply scene transform
        Transform3D tA = new Transform3D();
        WrapVis3D.WRAPPER.m_sceneTG.getTransform(tA);
        // Inverting the scene transform maps vworld coordinates into the local coordinates the SDO
        // conversion expects. For the up vector, Transform3D applies no translation.
        tA.invert();
        tA.transform(eyeLocal, eyeLocal);
        m_eyeJ3dLocationLocal = eyeLocal;
	    tA.transform(m_upJ3dLocalVector, m_upJ3dLocalVector);	
	    tA.transform(m_centerJ3dLocationLocal, m_centerJ3dLocationLocal);		
			
		//compute SDO versions of all view parameters
		double [] points = new double[3];
		points[0] = m_eyeJ3dLocationLocal.x;
		points[1] = m_eyeJ3dLocationLocal.y;
		points[2] = m_eyeJ3dLocationLocal.z;
		m_viewpoint.m_srid.m_navigation.tfmJ3dLocalCSToSdo(points, 0);
		m_eyeSdoLocation = new Point3dSdo(points);
		
		points[0] = m_centerJ3dLocationLocal.x;
		points[1] = m_centerJ3dLocationLocal.y;
		points[2] = m_centerJ3dLocationLocal.z;
		m_viewpoint.m_srid.m_navigation.tfmJ3dLocalCSToSdo(points, 0);
		m_centerSdoLocation = new Point3dSdo(points);
		
		// The SDO conversion works on points, so up is converted as the point eye + up, and the
		// converted eye is then subtracted to get a direction.
		points[0] = m_eyeJ3dLocationLocal.x + m_upJ3dLocalVector.x;
		points[1] = m_eyeJ3dLocationLocal.y + m_upJ3dLocalVector.y;
		points[2] = m_eyeJ3dLocationLocal.z + m_upJ3dLocalVector.z;
		m_viewpoint.m_srid.m_navigation.tfmJ3dLocalCSToSdo(points, 0);
		points[0] -= m_eyeSdoLocation.x;
		points[1] -= m_eyeSdoLocation.y;
		points[2] -= m_eyeSdoLocation.z;
		m_upSdoVector = new Vector3dSdo(points);

		m_viewpoint.m_srid.m_navigation.updateOrbitControls(m_viewpoint, m_eyeSdoLocation, m_centerSdoLocation);

		m_drawGraphics2d.setColor(TEXT_COLOR);
		m_drawGraphics2d.setStroke(Vis3DCanvas3D.STROKE_1);
		m_drawGraphics2d.drawString("Eye:    " + m_eyeSdoLocation.toString(), logoPositionX + 1, 
							m_panelHeight - 45 - 1);
		m_drawGraphics2d.drawString("Up:     " + m_upSdoVector.toString(), logoPositionX + 1, 
							m_panelHeight - 25 - 1);
		m_drawGraphics2d.drawString("Center: " + m_centerSdoLocation.toString(), logoPositionX + 1, 
							m_panelHeight - 5 - 1);
		
		//display 3D coordinates of SDO location of mouse in upper left-hand corner
	
		m_drawGraphics2d.drawString("Mouse location: (" + Math.round(m_mouseSdoLocation.x * 1000.0)/1000.0 + 
							   ", " + Math.round(m_mouseSdoLocation.y * 1000.0)/1000.0 + ")", 6, 14);
							   
		//display user data of 3D shape that mouse is pointing at
		if(m_tupleCurrentlyUnderMouse != null)
			m_drawGraphics2d.drawString("Feature under mouse: Theme '" + m_tupleCurrentlyUnderMouse.getTheme() + 
							   "', ID " + m_tupleCurrentlyUnderMouse.getId(), 400+1, 14);
		else
			m_drawGraphics2d.drawString("Feature under mouse: None", 400+1, 14);
		
		//display tags
		displayTags();
		
		//display navigation UI
		Vis3dNavUI.draw(m_drawGraphics2d);
		
		//render image on screen
		m_render2D.drawAndFlushImage(m_drawImage, 0, 0, this);
	}
	
	/** Returns the location in J3D local CS to which the mouse is currently pointing */
	public Point3dJ3dLocal tfmMouseLocationToJ3dLocal(Point2d m)
	{
		//get vworld coordinates in local cs
		Point3dJ3dGlobal locationJ3dGlobal = new Point3dJ3dGlobal();
		Point3dJ3dLocal locationJ3dLocal = new Point3dJ3dLocal();
		
		getPixelLocationInImagePlate(m, locationJ3dGlobal);
		Transform3D XFip2vw = new Transform3D();
		getImagePlateToVworld(XFip2vw);
		Point3dJ3dGlobal locVW = new Point3dJ3dGlobal(locationJ3dGlobal);
		XFip2vw.transform(locVW);
		
		// Image plate coordinates are turned into vworld coordinates and then scaled into local
		// units by the navigation factor.
		locationJ3dLocal.scale(Vis3dNavigation.getFactor(), locVW);
		
		return locationJ3dLocal;
	}
	
	/** Returns the vector from the eye through the mouse */
	private Vector3dJ3dLocal getVectorFromEyeToMouse(Point3dJ3dLocal mouseLoc)
	{	
		Vector3dJ3dLocal vEyeToMouse = new Vector3dJ3dLocal();
		
		vEyeToMouse.sub(mouseLoc, m_eyeJ3dLocationLocal);
	
		return vEyeToMouse;
	}
	
	/** Returns PC_BG of feature pointed to by mouse, or null if none */
	private PickResult pickClosestFeaturePointedAtByMouse(Point3dJ3dLocal mouseLoc)
	{
		PickTool pt = new PickTool(WrapVis3D.WRAPPER.m_sceneBG);
		
		pt.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
		
		Vector3dJ3dLocal vEyeToMouse = getVectorFromEyeToMouse(mouseLoc);
		
		// The ray starts at the eye's global location saved by the last postRender.
		pt.setShapeRay(m_eyeJ3dLocationGlobal, vEyeToMouse);
		
		PickResult pr = pt.pickClosest();
		
		return pr;
	}
	
	/** Returns the active features in the current view that are close enough for more detail, up to the given maximum count **/
	public Vector<Vis3dFeatureBG> pickNextFeaturesInFrustum(Set<Vis3dFeatureBG> activeFeatures, int maxNumberPickedFeatures, 
							        Point3dJ3dGlobal frustumOrigin, Point3dJ3dGlobal frustumTip)
	{
		int i;
		Vis3dFeatureBG feature;
		PickResult pr;
		
		//intersect view cone with all objects
		Vector<Vis3dFeatureBG> picks = new Vector<Vis3dFeatureBG>();
		
		PickResult[] prArray = pickFeaturesInFrustum(frustumOrigin, frustumTip);
		
		//determine all features that may be part of the current view
		if(prArray != null)
			for(i = 0; i < prArray.length; i++)
			{
				pr = prArray[i];
				// Assumes every pickable shape's parent is a Vis3dFeatureBG. Any other parent
				// throws ClassCastException.
				feature = (Vis3dFeatureBG)pr.getObject().getParent();
				
				Point3dJ3dGlobal featureCenterLocation = feature.getJ3DGlobalCenter();
			
				// The vworld distance is scaled into local units before it is compared with the
				// feature's detail threshold.
				if(frustumOrigin.distance(featureCenterLocation) * Vis3dNavigation.getFactor() <= feature.getJ3DLocalDistanceTriggeringMoreDetail())
				{
					//determine whether this visible feature is on the list of features that *may* not be fully loaded
					if(activeFeatures.contains(feature))
					{	picks.add(feature);
						
						//we are done if we have determined that this view contains as many
						//features as possible so that all loaded features are displayed
						if(picks.size() == maxNumberPickedFeatures)
							break;
					}
				}
			}
		
		// Never null; empty when nothing qualifies.
		return picks;
	}
	
	/** Returns PC_BG of all features that are in the current frustum, or null if none */
	private PickResult[] pickFeaturesInFrustum(Point3dJ3dGlobal vEyeVWorldGlobal, Point3dJ3dGlobal mouseLocWorldGlobal)
	{
		PickTool pt = new PickTool(WrapVis3D.WRAPPER.m_sceneBG);
		
		pt.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
		
		double fieldOfView = WrapVis3D.WRAPPER.m_su.getViewer().getView().getFieldOfView();
		
		// The cone's half-angle is half the view's field of view in radians, so the default π/4
		// gives π/8 and the cone covers the visible view.
		pt.setShapeConeRay(vEyeVWorldGlobal, new Vector3dJ3dLocal(mouseLocWorldGlobal.x - vEyeVWorldGlobal.x, mouseLocWorldGlobal.y - vEyeVWorldGlobal.y, mouseLocWorldGlobal.z - vEyeVWorldGlobal.z), fieldOfView / 2);
		
		// Null when nothing pickable is hit, which the caller checks.
		PickResult[] results = pt.pickAllSorted();
		
		return results;
	}
	
	/** Returns 3D location in SDO coords of the first intersection point of the pick result */
	private Point3dSdo getSdoIntersection(PickResult pr)
	{	PickIntersection pi = pr.getIntersection(0);
		// getPointCoordinates gives the hit in the shape's local coordinates, which are fed to the
		// local-to-SDO conversion.
		Point3d pt = pi.getPointCoordinates();
		double [] points = new double[3];
		pt.get(points);
		m_viewpoint.m_srid.m_navigation.tfmJ3dLocalCSToSdo(points, 0);
		return new Point3dSdo(points);
	}
	
	/** Returns 3D SDO coordinates corresponding to XYZ location global virtual CS point being pointed to on Earth model, 
	    or if no shape is found the point where big Z is intersected at ground level, i.e. (X, Y, 0) */
	public Point3dSdo convertPixelScreenLocationToVirtual(Point2d m)
	{
		//tfm mouse pixel location into J3D local cs first
		Point3dJ3dLocal mouseLoc = tfmMouseLocationToJ3dLocal(m);
		
		//intersect mouse ray with all objects
		PickResult pr = pickClosestFeaturePointedAtByMouse(mouseLoc);
		
		//found an object of interest?
		if(pr != null)
		{	m_tupleCurrentlyUnderMouse = (Sdo3dTuple)pr.getObject().getUserData();
			
			//get intersection
			return getSdoIntersection(pr);
		}
		else
		{	m_tupleCurrentlyUnderMouse = null;
			//back-off intersection with ground level
			return m_viewpoint.m_srid.m_navigation.tfmMouseLocationToSdoAssumingHeight0(m_eyeJ3dLocationLocal, mouseLoc);
		}
	}
}
