package oracle.spatial.sdovis3d;

import java.util.Vector;

import oracle.spatial.sdovis3d.db.DbSrid;

/**
 * Collects the vertices of one feature in Java 3D local coordinates, the rings they form and,
 * when textures are loaded, one texture coordinate pair per vertex.
 */
public class TempGeomRepresentation
{
	private final Vector<Double> m_coordinates = new Vector<Double>();
	private final Vector<Float> m_textureCoordinates = new Vector<Float>();
	/** Vertices per ring. */
	private final Vector<Integer> m_stripCounts = new Vector<Integer>();
	/** Rings per polygon. */
	private final Vector<Integer> m_contourCounts = new Vector<Integer>();

	/**
	 * Converts the SDO vertex to Java 3D local coordinates and appends it to the current ring.
	 */
	public void addCoordinates( double x, double y, double z, DbSrid srid )
	{
		double[] point = new double[]{ x, y, z };
		srid.m_navigation.tfmSdoToJ3dLocalCS( point, 0 );
		for ( int i = 0; i < 3; i++ )
			m_coordinates.add( point[i] );
		if ( m_stripCounts.size() > 0 )
			m_stripCounts.set( m_stripCounts.size()-1, m_stripCounts.lastElement()+1 );
	}

	/**
	 * Gives the vertex added last its texture pair: the pair of the same index in textureCoords,
	 * or (0,0) where the feature gives none.
	 */
	public void addTextureCoordinates( float[] textureCoords )
	{
		int pair = 2 * ( m_coordinates.size()/3 - 1 );
		boolean given = textureCoords != null && pair+1 < textureCoords.length;
		m_textureCoordinates.add( given ? textureCoords[pair] : 0f );
		m_textureCoordinates.add( given ? textureCoords[pair+1] : 0f );
	}

	/**
	 * Starts a polygon of one ring; the vertices added next belong to it.
	 */
	public void addPolygon()
	{
		m_contourCounts.add( 1 );
		m_stripCounts.add( 0 );
	}

	public double[] createCoordinateArray()
	{
		double[] result = new double[m_coordinates.size()];
		for ( int i = 0; i < result.length; i++ )
			result[i] = m_coordinates.get(i);
		return result;
	}

	public float[] createTextureCoordinateArray()
	{
		float[] result = new float[m_textureCoordinates.size()];
		for ( int i = 0; i < result.length; i++ )
			result[i] = m_textureCoordinates.get(i);
		return result;
	}

	public int[] createStripCountArray()
	{
		return toIntArray( m_stripCounts );
	}

	public int[] createContourCountArray()
	{
		return toIntArray( m_contourCounts );
	}

	private static int[] toIntArray( Vector<Integer> counts )
	{
		int[] result = new int[counts.size()];
		for ( int i = 0; i < result.length; i++ )
			result[i] = counts.get(i);
		return result;
	}
}
