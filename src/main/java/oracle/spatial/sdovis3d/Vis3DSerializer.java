package oracle.spatial.sdovis3d;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Logger;

public class Vis3DSerializer {
	private static final Logger logger = Logger.getLogger("oracle.spatial.sdovis3d.Vis3DSerializer");

	public static void main(String args[]) throws Exception
	{
		ObjectOutputStream testStream = new ObjectOutputStream(new FileOutputStream("Test Stream"));
		JGeometry geom = new JGeometry(3003, 4327, new int[]{1, 1003, 1},
		 	new double[]{13.3285597,52.5132079,0,
				13.3625597,52.5132479,0,
				13.3625697,52.5274279,0,
				13.3287097,52.5273679,0,
				13.3285597,52.5132079,0});
		double textureCoords[]= {0,0,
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
			ids.add(c);
			geoms.add(geom);
			colors.add("808080");
			textureIds.add(c%3);
			textureCoordss.add(textureCoords);
		}
		long startTime=System.currentTimeMillis();
		streamSdo3d(ids.iterator(), geoms.iterator(), colors.iterator(), textureIds.iterator(), null, textureCoordss.iterator(), testStream);
		testStream.close();
		long endTime=System.currentTimeMillis();
		logger.info("Time taken for serialization: "+((endTime-startTime)/1000d)+" s.");
	}
	public static void streamSdo3d(Iterator<Integer> ids,Iterator<JGeometry> geoms,Iterator<String> colors,Iterator<Integer> textureIds,Iterator<URL> textures,Iterator<double[]> textureCoordss,ObjectOutputStream os) throws IOException
	{
		while (geoms.hasNext())
		{
			os.writeObject(ids.next());
			os.writeObject(geoms.next());
			os.writeObject(colors.next());
			os.writeObject(textureIds.next());
			// A null textures iterator means no texture URLs
			os.writeObject(textures != null ? textures.next() : null);
			os.writeObject(textureCoordss.next());
		}
	}
	public static void streamSdo3d(SdoIterator iterator,ObjectOutputStream os) throws IOException
	{
		while (iterator.hasNext())
		{
			SdoIterator.Sdo3dTuple tuple=(SdoIterator.Sdo3dTuple) iterator.next();
			os.writeObject(tuple.getId());
			os.writeObject(tuple.getGeom());
			os.writeObject(tuple.getColor());
			os.writeObject(tuple.getTextureId());
			os.writeObject(tuple.getTextureCoords());
		}
	}
}
