package oracle.spatial.sdovis3d;

import java.net.URL;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.vecmath.Color3b;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.SharedDbTextures;

/** This class encapsulates data and actions for post-processing
 * the results of a query to the visualization API for a certain theme.
 */
public class ClientTheme
{
	protected final boolean m_generateNormals;
	protected final String m_whereClause;
	protected final boolean m_showColors;
	protected final boolean m_showTextures;    
	public final DbTheme   m_dbTheme;
	private final Vis3dThemeBG m_themeBG;
	private Vis3dThemeSubBG m_themeSubBG;
	private Vector<Vis3dThemeSubBG> m_availableSubBGs;
	
	protected int m_geomsLoaded;
	
	private SdoIterator m_iterator;
	private URL m_streamingServletUrl;
	protected Vis3DJFrame.DbThemeInfoMenu m_assignedMenu = null;
	
	/** Creates a ClientTheme for the given theme.  The query itself is
	 * started by queryTheme().
	 * @param theme
	 */
	public ClientTheme( DbTheme theme, URL streamingServletUrl )
	{
		m_dbTheme = theme;
		m_generateNormals = m_dbTheme.getStyle().getNormalsStyle().getGenerateNormals();
		m_whereClause = "";
		m_showColors = true;
		// Textures are shown only when the style names a texture bitmap column; otherwise no
		// feature requests a texture.
		m_showTextures = (m_dbTheme.getStyle().getTextureStyle().getTextureBitmapColumnName() != null);
		
		m_geomsLoaded = 0;
		m_streamingServletUrl = streamingServletUrl;
		
		m_themeBG = new Vis3dThemeBG();
		
		// Pre-create the sub groups that receive the features, 1000 features per sub group.
		m_availableSubBGs = new Vector<Vis3dThemeSubBG>();
		// Each sub group holds at most 1000 features, so 1000 groups give room for 1,000,000. The
		// 40000 tuple limit of loadNextNode fills at most 40 of them.
		for ( int i=0; i<1000; i++ )
		{
			addBGChild(0);
			// addBGChild leaves the new group in m_themeSubBG, which is why that field is read
			// right after the call.
			m_availableSubBGs.add(m_themeSubBG);
		}
		// The first group becomes the current one and leaves the list, so the list holds only
		// groups not yet used.
		m_themeSubBG = m_availableSubBGs.remove(0);
	}
	
	/**
	 * Creates a sub group, attaches it to the theme group and makes it the current one.
	 */
	private void addBGChild( int maxLodLevel )
	{
		m_themeSubBG = new Vis3dThemeSubBG( maxLodLevel, null );
		m_themeBG.addChild(m_themeSubBG);
	}
	
	protected void addChildToThemeBG( Vis3dFeatureBG child )
	{
		// Once the current group holds 1000 features, the next unused group takes over. The full
		// one stays attached.
		if ( m_themeSubBG.numChildren() >= 1000 )
		{
			m_themeSubBG = m_availableSubBGs.remove(0);
		}
		m_themeSubBG.addFeature( child );
	}
	
	private boolean m_hasBeenAddedToSceneGraph = false;
	
	protected void addThemeBGToParent( Vis3dSceneBG parent )
	{
		// A Java 3D node may have only one parent, so the theme group is attached at most once.
		if ( m_hasBeenAddedToSceneGraph )
		{
			// already in scene graph.
			return;
		}
		parent.addChild(m_themeBG);
		m_hasBeenAddedToSceneGraph = true;
	}
	
	/** Queries this theme, either through the streaming servlet or directly
	 * in the database.  Post-processing of the single geoms is done by 
	 * calling loadNextNode().
	 */
	public void queryTheme( boolean useDataServlet )
	{
		// Each ClientTheme is queried only once. A second call throws because the menu is already
		// set.
		if ( null != m_assignedMenu )
			throw new RuntimeException("Theme already assigned to menu.");
		
		m_assignedMenu = WrapVis3D.WRAPPER.m_topLevel.createDbThemeInfoMenu(m_dbTheme);
		
		// With the next method's call the API queries the data and
		// delivers the corresponding geometries.
		if ( useDataServlet )
			m_iterator = m_dbTheme.getVis3dDataFromUrl(m_streamingServletUrl);
		else
			m_iterator = m_dbTheme.getVis3dDataFromDb();
		
		// An empty result leaves m_hasNextNode false, so loadNextNode does nothing and
		// closeThemeQuery is never reached.
		m_hasNextNode = m_iterator.hasNext();
	}
	
	public static final Color3b parseColor( String colorAsHex )
	{
		if ( colorAsHex == null )
			return null;
		// Expects at least six hex digits, RRGGBB. Shorter input throws
		// StringIndexOutOfBoundsException, and non-hex input throws NumberFormatException.
		// byteValue keeps the low 8 bits, e.g. "FF8000" gives -1, -128, 0, which Color3b reads as
		// 255, 128, 0.
		byte red   = Integer.decode( "0x"+colorAsHex.substring(0, 2) ).byteValue();
		byte green = Integer.decode( "0x"+colorAsHex.substring(2, 4) ).byteValue();
		byte blue  = Integer.decode( "0x"+colorAsHex.substring(4, 6) ).byteValue();
		if ( red > 127 ) red -= 256;
		if ( green > 127 ) green -= 256;
		if ( blue > 127 ) blue -= 256;
		return new Color3b(red, green, blue);
	}

	/**
	 * Filled by loadNextNode through queueNextNode and drained by addNodesToSceneGraph, both under
	 * this object's lock.
	 */
	protected Vector<Vis3dFeatureBG> m_nodesToBeAddedToSceneGraph = new Vector<Vis3dFeatureBG>(); 

	/**
	 * Shared by all themes. It counts every loadObject call, including tuples whose gtype yields
	 * no node.
	 */
	public static int numFeaturesLoaded = 0;
	
	/** First time called, this method gets the first geometry from
	 * the query and does all the post-processing (reading the actual
	 * coords, connecting a texture to the concerning appearance, etc.).
	 * All other times this method gets the next geometry from the query
	 * and does the post-processing.
	 * If there is no next geometry, this method has no effect.
	 * The loaded node is only queued; addNodesToSceneGraph() adds it to the
	 * scene graph.
	 */
	public final void loadNextNode( Set<Vis3dFeatureBG> nodesWithDetailBehavior )
	{
		if ( m_hasNextNode )
		{
			SdoIterator.Sdo3dTuple tuple = (SdoIterator.Sdo3dTuple)m_iterator.next();
			Vis3dFeatureBG nextBG = loadObject( tuple, m_showColors, m_showTextures, null, nodesWithDetailBehavior );
			// A tuple gets its menu only once. The menu is created even when no node was loaded.
			if ( tuple.m_assignedMenu != null )
				throw new RuntimeException("Tuple already assigned to menu.");
			tuple.m_assignedMenu = WrapVis3D.WRAPPER.m_topLevel.createFeatureInfoMenu(nextBG, this);
			// Null means an unsupported gtype. Such a tuple is neither queued nor counted in
			// m_geomsLoaded.
			if ( nextBG != null )
			{
				queueNextNode( nextBG );
				m_geomsLoaded++;
				if ( m_geomsLoaded % 1000 == 0 )
					System.out.print(m_geomsLoaded+" ...");
			}
			// Iterator has nodes to be added to scene graph
			m_hasNextNode = m_iterator.hasNext();
			
			// Counts tuples, not loaded nodes, so unsupported tuples also use up the limit.
			m_maxRemainingNodesToLoad--;
			if ( m_maxRemainingNodesToLoad == 0 )
				// load limit reached
				m_hasNextNode = false;
			
			// Reached once, on the call that consumes the last tuple or hits the limit.
			if ( !m_hasNextNode )
				closeThemeQuery();
		}
	}
	
	/**
	 * At most 40000 tuples are read per theme; any further results are left unread.
	 */
	private int m_maxRemainingNodesToLoad = 40000;
	
	/**
	 * Loads a new object.
	 *
	 * @param tuple the object to load.
	 * @return the corresponding node.
	 */
	public Vis3dFeatureBG loadObject
			(SdoIterator.Sdo3dTuple tuple,
			 boolean loadColors,
			 boolean loadTextures,
			 Vis3dThemeSubSubLOD subSubLOD,
			 Set<Vis3dFeatureBG> nodesWithDetailBehavior )
	{
		numFeaturesLoaded++;
		
		Vis3dFeatureBG featureBG = loadObject( tuple, tuple.getGeom(), tuple.getTextureId(), tuple.getTextureCoords(), parseColor(tuple.getColor()), loadColors, loadTextures, subSubLOD );
		if ( tuple.hasDetail() )
		{
			LoadDetailBehavior.attachLoadDetailBehavior( featureBG, nodesWithDetailBehavior );
			nodesWithDetailBehavior.add(featureBG);
		}
		return featureBG;
	}

	private Vis3dFeatureBG loadObject( SdoIterator.Sdo3dTuple tuple, JGeometry theGeoObject, Long textureId, float[] textureCoords, Color3b color, boolean loadColors, boolean loadTextures, Vis3dThemeSubSubLOD subSubLOD )
	{
		Appearance appearance = new Appearance();
		
		setMaterial(appearance);
		
		boolean textured = false;
		
		// A texture is set up only when textures are requested and the tuple names one. The
		// appearance is handed to SharedDbTextures to receive it.
		if ( loadTextures && textureId != null )
		{
			TextureAttributes tAtt = new TextureAttributes();
			// MODULATE multiplies the texel colour with the lit material colour, so lighting still
			// shades textured faces.
			tAtt.setTextureMode( TextureAttributes.MODULATE );
			appearance.setTextureAttributes( tAtt );
			// Allows the texture to be set once the appearance is live. A live appearance without
			// this capability rejects setTexture with CapabilityNotSetException.
			appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
			appearance.setUserData(subSubLOD);
			if ( subSubLOD != null )
				subSubLOD.temporarilyReduceDistance();
			SharedDbTextures.requestTexture( this, textureId, appearance );
			textured = true;
		}

		return loadObject( tuple, theGeoObject, appearance, textureCoords, textured, color, loadColors, loadTextures );
	}

	private Vis3dFeatureBG loadObject( SdoIterator.Sdo3dTuple tuple, JGeometry theGeoObject, Appearance appearance, float[] textureCoords, boolean textured, Color3b color, boolean loadColors, boolean loadTextures )
	{
		// A type below 1000 lacks the dimension digit, which is added here. Type 3 with 3
		// dimensions becomes 3003, while a 2D polygon becomes 2003 and falls to default.
		int gType = theGeoObject.getType();
		if ( gType < 1000 )
			gType += 1000 * theGeoObject.getDimensions();
		switch ( gType )
		{
		case 3001:
			// Vertex colours would replace the white diffuse material and tint the modulated
			// texture, so they are left off for textured features.
			return wrapInBG( GeometryLoader_3001.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		case 3002:
			return wrapInBG( GeometryLoader_3002.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		case 3003:
			return wrapInBG( GeometryLoader_3003.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		case 3005:
			return wrapInBG( GeometryLoader_3005.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		case 3007:
			return wrapInBG( GeometryLoader_3007.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		case 3008:
			return wrapInBG( GeometryLoader_3008.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		case 3009:
			return wrapInBG( GeometryLoader_3009.LOADER.loadNode( theGeoObject, m_dbTheme.getTargetSRID(), appearance, textureCoords, color, loadColors & !textured, loadTextures, m_generateNormals ), tuple );
		// Every other type, including all 2D ones, yields null, and loadNextNode then skips the
		// tuple.
		default:
			System.out.println("gtype "+gType+" not supported, yet");
			return null;
		}
	}	

	protected synchronized void queueNextNode( Vis3dFeatureBG node )
	{
		m_nodesToBeAddedToSceneGraph.add( node );
	}
	
	public final synchronized void addNodesToSceneGraph()
	{
		// Drains in FIFO order under the same lock as queueNextNode, so nodes are added in load
		// order.
		while ( m_nodesToBeAddedToSceneGraph.size() > 0 )
		{
			Vis3dFeatureBG nextBG = m_nodesToBeAddedToSceneGraph.remove(0);
			addChildToThemeBG( nextBG );
		}
	}
	
	protected boolean m_hasNextNode = true;
	
	public boolean hasNextNode()
	{
		return m_hasNextNode;
	}

	/** No more geoms.  Reports the number of loaded geoms.
	 */
	protected final void closeThemeQuery()
	{
		if ( m_geomsLoaded == 1 )
			System.out.println( m_geomsLoaded + " geom loaded." );
		else
			System.out.println( m_geomsLoaded + " geoms loaded." );
	}

	public static void setTexture
		( Texture2D theTexture
		 ,Appearance vAppearance
		)
	{
		// A null texture leaves the appearance unchanged.
		if ( theTexture != null )
		{
			vAppearance.setTexture( theTexture );
		}

	}

	protected void setMaterial
			( Appearance vAppearance
			)
	{
		// Arguments are ambient, emissive, diffuse, specular and shininess. Black emission means
		// faces show only under light. Each feature gets a fresh Material.
		Material m = new Material( WrapVis3D.WHITE, WrapVis3D.BLACK, WrapVis3D.WHITE, WrapVis3D.WHITE, 100.0f );
		m.setLightingEnable(true);
		vAppearance.setMaterial( m );
	}

	protected Vis3dFeatureBG wrapInBG( Node child, SdoIterator.Sdo3dTuple tuple )
	{
		Vis3dFeatureBG bg = new Vis3dFeatureBG( tuple );
		// The tuple goes into the feature group and onto the shape, so it can be reached from
		// either node.
		child.setUserData( tuple );
		bg.addChild( child );
		
		return bg;
	}
}
