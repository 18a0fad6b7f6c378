package oracle.spatial.sdovis3d;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

public abstract class ElementLoaderBaseImpl implements ElementLoader
{
public final void loadRemainingCoordinates( JGeometry feature, DbSrid srid, float[] textureCoords, int elemInfoIndex, TempGeomRepresentation tempGeom, boolean loadColors, boolean loadTextures )
	{
		throw new RuntimeException();
	}
	
public final int getOrdStartPos( JGeometry theGeoObject, int index )
	{
		// Elem info offsets are 1-based, so offset 1 gives ordinate index 0.
		return theGeoObject.getElemInfo()[index+0]-1;
	}

public final int getOrdEndPos( JGeometry theGeoObject, int index )
	{
		// The end is exclusive: with a following triplet, its offset minus 1 is the index of its
		// first ordinate, e.g. next offset 10 gives 9. Otherwise the ordinate array length is returned.
		if( index+3 < theGeoObject.getElemInfo().length )
			return theGeoObject.getElemInfo()[index+3]-1;
		return theGeoObject.getOrdinatesArray().length;
	}

	@Override
public final ElementLoader getSubsequentElementLoader( JGeometry feature, DbSrid srid, int elemInfoIndex )
	{
		// The next triplet's type and interpretation sit at index+4 and index+5.
		if ( elemInfoIndex+3 < feature.getElemInfo().length )
			return getSubsequentElementLoader(feature.getElemInfo()[elemInfoIndex+4], feature.getElemInfo()[elemInfoIndex+5]);
		return null;
	}
	
	protected ElementLoaderBaseImpl() {}
}
