/*
 * Reads a stream of 3D feature tuples back from an ObjectInputStream by handing the stream to an
 * SdoIteratorFromStream. The main method is a timing harness: it opens a file named "Test Stream",
 * counts every tuple, prints the geometry, texture id and texture coordinates of the 1000th one,
 * and reports the elapsed time.
 */
package oracle.spatial.sdovis3d;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

import oracle.spatial.geometry.JGeometry;

public class Vis3DDeserializer {
	private final ObjectInputStream m_is;

	public Vis3DDeserializer(ObjectInputStream is) {
		m_is = is;
	}

	public SdoIterator iterator() {
		// Each call wraps the same stream, so iterators made from one deserializer share its read
		// position rather than each starting at the beginning.
		return new SdoIteratorFromStream(null, m_is);
	}

	public static void main(String args[]) throws Exception {
		ObjectInputStream testStream = new ObjectInputStream(new FileInputStream(
				"Test Stream"));
		long startTime = System.currentTimeMillis();
		SdoIterator iter = new Vis3DDeserializer(testStream).iterator();
		int count = 0;
		while (iter.hasNext()) {
			SdoIterator.Sdo3dTuple tuple = (SdoIterator.Sdo3dTuple) iter.next();
			count++;
			JGeometry geom = tuple.getGeom();
			float textureCoords[] = tuple.getTextureCoords();
			Long textureId = tuple.getTextureId();
			// Only the 1000th tuple is printed; a stream with fewer tuples prints just the final
			// count line.
			if (count == 1000) {
				System.out.println(geom);
				System.out.println(textureId);
				System.out.println(Arrays.toString(textureCoords));
				System.out.println();
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("Geoms read: " + count + ", time: "
				+ (endTime - startTime) + "s.");
	}
}
