/*
 * Carries feature records from a source to the scene loader. A concrete SdoIterator fills its
 * public fields inside hasNext, and next wraps whatever those fields currently hold into a new
 * Sdo3dTuple, so each next must follow a successful hasNext. Sdo3dTupleBase holds the theme, id
 * and attribute values and formats them against the theme's local data columns. Sdo3dTuple adds
 * geometry, color, texture data and an optional generator that yields a further iterator of detail
 * tuples. SharedTextureIds maps texture ids to one Texture2D each.
 */
package oracle.spatial.sdovis3d;

import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Texture2D;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbTheme;

public abstract class SdoIterator implements Iterator {
	public DbTheme m_theme;
	public Long m_id;
	public String[] m_data;
	public JGeometry m_geom;
	public String m_color;
	public Long m_textureId;
	public float[] m_textureCoords;
	public interface SdoIteratorGenerator { SdoIterator getIterator(); }
	/**
	 * Not passed on by next, which always builds tuples with a null generator, so those tuples
	 * report no detail.
	 */
	public SdoIteratorGenerator m_detail;
	
	protected SdoIterator(DbTheme theme) { m_theme = theme; }

	public static class Sdo3dTupleBase {
	    private final DbTheme m_theme;
	    private final Long m_id;
	    private final String m_data[];

	    public Sdo3dTupleBase(DbTheme theme, Long id, String[] data) {
	    	m_theme = theme; m_id = id; m_data = data;
	    }
	    
	    public Long getId() { return m_id; }
	    public DbTheme getTheme() { return m_theme; }
	    public String getData(int i) { return m_data[i]; }
	    
	    public String toString() { 
	    	String result = "Feature <" + getTheme().getName() + ">:" + "\n" + "ID: " + getId();
	    	for (int i=0; i<m_data.length; i++) {
	    		// Data values are paired with local data columns by position, so the theme needs
	    		// at least as many columns as the tuple has values.
	    		DbTheme.DataColumn dc = m_theme.m_localDataColumns[i];
	    		result += "\n" + dc.getName() + ": " + m_data[i];
	    	}
	    	return result;
	    }
	    public String[] toStrings() {
	    	// Two header lines, for theme name and id, come before one line per data value; with
	    	// three values the array has five entries.
	    	String[] result = new String[m_data.length+2];
	    	result[0] = "Feature <" + getTheme().getName() + ">:";
	    	result[1] = "ID: " + getId();
	    	for (int i=0; i<m_data.length; i++) {
	    		DbTheme.DataColumn dc = m_theme.m_localDataColumns[i];
	    		result[i+2] = dc.getName() + ": " + m_data[i];
	    	}
	    	return result;
	    }
	}
	
	public static class Sdo3dTuple extends Sdo3dTupleBase {
		private final JGeometry m_geom;
		private final String m_color;
		private final Long m_textureId;
		private final float[] m_textureCoords;
		private final SdoIteratorGenerator m_detail;
		
		/**
		 * Set by loadDetail when it creates a menu for this tuple; it must still be null at that
		 * point or loadDetail throws.
		 */
		public Vis3DJFrame.FeatureInfoMenu m_assignedMenu = null;
	    
	    public Sdo3dTuple(DbTheme theme, Long id, String[] data, JGeometry geom, String color, Long textureId, float[] textureCoords, SdoIteratorGenerator detail) {
	    	super(theme, id, data);
	    	m_geom = geom; m_color = color; m_textureCoords = textureCoords; m_textureId = textureId;
	    	m_detail = detail;
	    }
	    
	    public JGeometry getGeom() { return m_geom; }
	    public String getColor() { return m_color; }
	    public Long getTextureId() { return m_textureId; }
	    public float[] getTextureCoords() {return m_textureCoords;}
	    
	    public boolean hasDetail() { return m_detail != null; }
	    /**
	     * Each call asks the generator for a new iterator; it returns null when no generator was
	     * given.
	     */
	    public SdoIterator getDetail() { return m_detail == null ? null : m_detail.getIterator();}
	}
	
	public abstract boolean hasNext();
	public Object next() {
		return new Sdo3dTuple(m_theme, m_id, m_data, m_geom, m_color, m_textureId, m_textureCoords, null);
	}
	
	public void remove() {}
	
	public static class SharedTextureIds
	{
		/**
		 * Static, so one Texture2D per id is shared across all themes and iterators.
		 */
		private static HashMap<Long, Texture2D> m_textures = new HashMap<Long, Texture2D>();
		
		/**
		 * Registers a shared texture for the given id unless one is already registered.
		 */
		public static void addTexture(Long textureId)
		{
			if(!m_textures.containsKey(textureId))
			{
				// add new texture
				Texture2D t2d = new Texture2D();
				m_textures.put(textureId, t2d);
			}
		}
		
		/**
		* Returns the shared texture registered under the given id.
		*/
		public static Texture2D getSharedTexture2D(Long textureId)
		{
			return m_textures.get(textureId);
		}
	}
}
