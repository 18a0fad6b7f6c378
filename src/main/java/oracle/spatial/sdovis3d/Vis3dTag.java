package oracle.spatial.sdovis3d;

/**
 * A tag on a feature, drawn by Vis3DCanvas3D at the feature's label point.
 */
public class Vis3dTag
{
	public final SdoIterator.Sdo3dTuple m_tuple;

	public Vis3dTag( SdoIterator.Sdo3dTuple tuple )
	{
		m_tuple = tuple;
	}

	/** The lines of the tag: the feature's theme, id and data fields. */
	public String[] toStrings()
	{
		return m_tuple.toStrings();
	}
}
