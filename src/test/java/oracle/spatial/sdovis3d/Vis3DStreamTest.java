/*
 * Checks the feature stream in two ways. Through the main methods, the serializer writes a file of
 * generated features and the deserializer reads it and prints what it finds. In memory, a few
 * hand-made features go through streamSdo3d into an ObjectOutputStream and come back through the
 * deserializer's iterator, field by field.
 */
package oracle.spatial.sdovis3d;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

import org.junit.jupiter.api.Test;

/** The test stream: features written by Vis3DSerializer and read back by Vis3DDeserializer. */
class Vis3DStreamTest {

    @Test
    void serializerMainWritesTheTestStreamThatDeserializerMainReadsBack() throws Exception {
        // Both main methods run below use this file; finally removes it even if one of them
        // throws.
        File file = new File("Test Stream");
        ViewerRun.captureOutput();
        int from;
        try {
            Vis3DSerializer.main(new String[0]);
            assertTrue(file.length() > 0);
            // from marks where the deserializer's printing starts, so the serializer's output is
            // skipped.
            from = ViewerRun.output().length();
            Vis3DDeserializer.main(new String[0]);
        } finally {
            file.delete();
        }
        // \R splits on any line break; the first three lines describe one feature and the fifth
        // reports how many geometries were read.
        String[] lines = ViewerRun.output().substring(from).split("\\R");
        JGeometry geom = new JGeometry(3003, 4327, new int[] { 1, 1003, 1 }, new double[] {
                13.3285597, 52.5132079, 0, 13.3625597, 52.5132479, 0, 13.3625697, 52.5274279, 0,
                13.3287097, 52.5273679, 0, 13.3285597, 52.5132079, 0 });
        // the 1000th feature has id 999, so texture id 999 % 3
        assertEquals(geom.toString(), lines[0]);
        assertEquals("0", lines[1]);
        assertEquals("[0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 1.0, 0.0, 0.0]", lines[2]);
        assertTrue(lines[4].startsWith("Geoms read: 100000, time: "), lines[4]);
    }

    /**
     * Compares the geometries part by part, type, SRID, element info, ordinates and point, so a
     * failure names the part that differs.
     */
    static void assertSameGeometry(JGeometry expected, JGeometry actual) {
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getSRID(), actual.getSRID());
        assertArrayEquals(expected.getElemInfo(), actual.getElemInfo());
        assertArrayEquals(expected.getOrdinatesArray(), actual.getOrdinatesArray());
        assertArrayEquals(expected.getPoint(), actual.getPoint());
    }

    static ObjectInputStream readBack(ByteArrayOutputStream bytes) throws Exception {
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    void featuresWithDataFieldsComeBackFieldByField() throws Exception {
        List<Long> ids = Arrays.asList(7L, 8L, 9L);
        // The cases cover a null data value, an empty data array, a point with no element info, a
        // null colour, a null texture id and null texture coordinates, and each must come back
        // unchanged.
        List<String[]> data = Arrays.asList(new String[] { "a", "b" }, new String[] { "c", null }, new String[0]);
        List<JGeometry> geoms = Arrays.asList(
                new JGeometry(3001, 4327, 13.35, 52.51, 67, null, null),
                new JGeometry(3002, 4326, new int[] { 1, 2, 1 }, new double[] { 13.33, 52.51, 0.5, 13.37, 52.51, 0.5 }),
                new JGeometry(3008, 4327, new int[] { 1, 1007, 3 }, new double[] { 13.352, 52.518, 0, 13.354, 52.519, 30 }));
        List<String> colors = Arrays.asList("F0C000", null, "808080");
        List<Long> textureIds = Arrays.asList(null, 2L, 1L);
        List<float[]> coords = Arrays.asList(null, new float[] { 0, 0, 4, 0, 4, 2, 0, 2, 0, 0 }, new float[] { 0, 0, 1, 1 });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream os = new ObjectOutputStream(bytes)) {
            Vis3DSerializer.streamSdo3d(ids.iterator(), data.iterator(), geoms.iterator(), colors.iterator(),
                    textureIds.iterator(), coords.iterator(), os);
        }
        SdoIterator it = new Vis3DDeserializer(readBack(bytes)).iterator();
        for (int i = 0; i < ids.size(); i++) {
            assertTrue(it.hasNext());
            SdoIterator.Sdo3dTuple t = (SdoIterator.Sdo3dTuple) it.next();
            assertEquals(ids.get(i), t.getId());
            // The data fields are read from the iterator right after next(), since the iterator
            // itself holds them.
            assertArrayEquals(data.get(i), it.m_data);
            assertSameGeometry(geoms.get(i), t.getGeom());
            assertEquals(colors.get(i), t.getColor());
            assertEquals(textureIds.get(i), t.getTextureId());
            assertArrayEquals(coords.get(i), t.getTextureCoords());
        }
        // After the three features the stream must be exhausted.
        assertFalse(it.hasNext());
    }
}
