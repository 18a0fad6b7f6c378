/*
 * Writes 3D features to an ObjectOutputStream as six objects per feature in a fixed order: id,
 * data columns, geometry, color, texture id and texture coordinates. A reader has to take them
 * back in that same order. One overload zips parallel iterators, the other drains an SdoIterator.
 * The main method times writing 100000 copies of one textured rectangle to a file named "Test
 * Stream".
 */
package oracle.spatial.sdovis3d;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Logger;

public class Vis3DSerializer {
	private static final Logger logger = Logger.getLogger("oracle.spatial.sdovis3d.Vis3DSerializer");

	public static void main(String args[]) throws Exception
	{
		ObjectOutputStream testStream = new ObjectOutputStream(new FileOutputStream("Test Stream"));
		// The ring has five 3D points whose last point repeats the first. The five texture pairs
		// match them one for one, running from corner to corner of the unit square.
		JGeometry geom = new JGeometry(3003, 4327, new int[]{1, 1003, 1},
		 	new double[]{13.3285597,52.5132079,0,
				13.3625597,52.5132479,0,
				13.3625697,52.5274279,0,
				13.3287097,52.5273679,0,
				13.3285597,52.5132079,0});
		float textureCoords[]= {0,0,
			1,0,
			1,1,
			0,1,
			0,0};

		Vector ids=new Vector();
		Vector geoms=new Vector();
		Vector colors=new Vector();
		Vector textureIds=new Vector();
		Vector textureCoordss=new Vector();
		int size=100000;
		for (int c=0;c<size;c++)
		{
			ids.add((long)c);
			geoms.add(geom);
			colors.add("808080");
			// Texture ids cycle 0, 1, 2, 0, ... so three textures are shared across all features.
			textureIds.add((long)(c%3));
			textureCoordss.add(textureCoords);
		}
		long startTime=System.currentTimeMillis();
		streamSdo3d(ids.iterator(), null, geoms.iterator(), colors.iterator(), textureIds.iterator(), textureCoordss.iterator(), testStream);
		testStream.close();
		long endTime=System.currentTimeMillis();
		logger.info("Time taken for serialization: "+((endTime-startTime)/1000d)+" s.");
	}
	public static void streamSdo3d(Iterator<Long> ids,Iterator<String[]> data,Iterator<JGeometry> geoms,Iterator<String> colors,Iterator<Long> textureIds,Iterator<float[]> textureCoordss,ObjectOutputStream os) throws IOException
	{
		// Only geoms drives the loop. Every other iterator except a null data must hold at least
		// as many elements, otherwise its next() throws partway through a record.
		while (geoms.hasNext())
		{
			os.writeObject(ids.next());
			// A null data iterator means no data columns
			os.writeObject(data != null ? data.next() : new String[0]);
			os.writeObject(geoms.next());
			os.writeObject(colors.next());
			os.writeObject(textureIds.next());
			os.writeObject(textureCoordss.next());
		}
	}
	public static void streamSdo3d(SdoIterator iterator,ObjectOutputStream os) throws IOException
	{
		while (iterator.hasNext())
		{
			SdoIterator.Sdo3dTuple tuple=(SdoIterator.Sdo3dTuple) iterator.next();
			os.writeObject(tuple.getId());
			// The second slot here is the iterator's m_data field as it stands after each next(),
			// not a per-tuple value taken from the tuple.
			os.writeObject(iterator.m_data);
			os.writeObject(tuple.getGeom());
			os.writeObject(tuple.getColor());
			os.writeObject(tuple.getTextureId());
			os.writeObject(tuple.getTextureCoords());
		}
	}
}
