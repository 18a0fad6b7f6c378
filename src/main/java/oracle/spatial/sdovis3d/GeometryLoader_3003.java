/*
 * Builds a triangulated polygon or solid shape: the element-loader walk collects coordinates, ring
 * sizes and texture coordinates, which are put into a GeometryInfo polygon array, optionally
 * coloured and given normals, then triangulated into a TriangleArray. Back faces are not culled so
 * surfaces show from both sides.
 */
package oracle.spatial.sdovis3d;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import java.util.Random;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3b;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSrid;

public class GeometryLoader_3003 extends GeometryLoaderBaseImpl implements GeometryLoader
{
	public static final GeometryLoader_3003 LOADER = new GeometryLoader_3003();
	
	/**
	 * Seeded once for the shared LOADER instance, so random colours follow one sequence across all
	 * loaded features and repeat run to run for the same load order.
	 */
	protected Random rand = new Random(123);

	public Node loadNode(
		JGeometry theGeoObject,
		DbSrid srid, Appearance app,
		float[] textureCoords, Color3b defaultColor,
		boolean loadColors, boolean loadTextures,
		boolean generateNormals
	)
	{
		TempGeomRepresentation tempGeom = new TempGeomRepresentation();

		PolygonAttributes polyAttr = new PolygonAttributes();
		polyAttr.setCullFace( PolygonAttributes.CULL_NONE );
		
		app.setPolygonAttributes(polyAttr);

		loadAllCoordinates( theGeoObject, srid, textureCoords, tempGeom, loadColors, loadTextures );
		
		GeometryInfo polygonInfo = new GeometryInfo( GeometryInfo.POLYGON_ARRAY );

		// Copy the collected coordinates into a double array
		double coords[] = tempGeom.createCoordinateArray();
		polygonInfo.setCoordinates( coords );
		
		// In GeometryInfo, contour counts give the number of rings per polygon and strip counts
		// the number of vertices per ring.
		int[] contourCounts = tempGeom.createContourCountArray();
		polygonInfo.setContourCounts( contourCounts );
		
		int[] stripCounts = tempGeom.createStripCountArray();
		polygonInfo.setStripCounts( stripCounts );
		
		if ( loadColors )
		{
			Color3b[] cols = new Color3b[ coords.length / 3 ];
			Color3b theColor;
			byte[] bytes = new byte[3];
			for ( int i = 0; i < cols.length; ++i )
			{
				// Without a default colour each vertex gets its own random colour; ClientTheme
				// passes loadColors false for textured features.
				if ( defaultColor == null )
				{
					rand.nextBytes(bytes);
					theColor = new Color3b( bytes );
				}
				else
				{
					theColor = defaultColor;
				}
				cols[i] = theColor;
			}
			polygonInfo.setColors( cols );
		}
		
		if ( loadTextures )
		{
			// One texture coordinate set of two components per vertex.
			polygonInfo.setTextureCoordinateParams( 1, 2 );
			float[] texCoords = tempGeom.createTextureCoordinateArray();

			// Expects one s,t pair per x,y,z vertex: 30 doubles (10 vertices) need 20 floats.
			if ( coords.length * 2 != texCoords.length * 3 )
				throw new RuntimeException("TexCoords length wrong: "+(coords.length/3)+" coords vs "+(texCoords.length/2)+" tex coords.");

			polygonInfo.setTextureCoordinates( 0, texCoords );
		}
		

		if ( generateNormals )
		{
			NormalGenerator ng = new NormalGenerator();
			ng.generateNormals(polygonInfo);
		}

		try
		{
			// Triangulation rejects inconsistent counts; the counts are printed before rethrowing
			// to help find the bad geometry.
			polygonInfo.convertToIndexedTriangles();
		}
		catch ( IllegalArgumentException e )
		{
			System.out.println("Num coords: "+coords.length);
			System.out.print("stripCounts: ");
			for ( int i=0; i<stripCounts.length; i++ )
				System.out.print( stripCounts[i]+" " );
			System.out.println();
			System.out.print("contourCounts: ");
			for ( int i=0; i<contourCounts.length; i++ )
				System.out.print( contourCounts[i]+" " );
			System.out.println();
			throw new RuntimeException(e);
		}
		
		final TriangleArray tris = (TriangleArray) polygonInfo.getGeometryArray();
		return new Shape3D( tris, app );
	}
	
	@Override
	public ElementLoader getFirstElementLoader( int elemType, int interpretation )
	{
		switch ( elemType )
		{
		// 1003 is an exterior polygon ring, 1006 a composite surface, 1007 a solid, 1008 a
		// composite solid; interpretation 1 means straight edges and 3 a rectangle or box given by
		// two corners, and 1006 and 1008 ignore interpretation.
		case 1003:
			switch ( interpretation )
			{
				case 1:
					return ElementLoader_1003_1.LOADER;
				case 3:
					return ElementLoader_1003_3.LOADER;
				default:
					throw new RuntimeException();
			}
		case 1006:
			return ElementLoader_1006.LOADER;
			case 1007:
			switch ( interpretation )
			{
				case 1:
					return ElementLoader_1007_1.LOADER;
				case 3:
					return ElementLoader_1007_3.LOADER;
				default:
					throw new RuntimeException();
			}
			case 1008:
			return ElementLoader_1008.LOADER;
		default:
			throw new RuntimeException("ElemType "+elemType+", interpretation "+interpretation+" not supported in "+getClass()+".");
		}
	}
}
