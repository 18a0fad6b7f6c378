/*
 * Runs the schema tool on the BERLIN_FACADES theme with console output captured, then checks each
 * printed line against values read here on their own. The first tuple comes from the theme's
 * iterator and the count comes from a direct SQL count. Capture has to start before main runs.
 */
package oracle.spatial.sdovis3d.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.util.Arrays;

import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.ViewerRun;

import org.junit.jupiter.api.Test;

/** The schema tool: reads a theme through the schema abstraction and reports it. */
class Vis3DTestOfVisSchemaAbstractionTest {

    @Test
    void printsTheFirstRecordTheRecordCountAndTheTime() throws Exception {
        ViewerRun.captureOutput();
        Vis3DTestOfVisSchemaAbstraction.main(new String[] { ViewerRun.URL, "VIS", "vis", "BERLIN_FACADES" });
        String text = ViewerRun.output();
        // Parsing starts at "First record:", so anything printed earlier is skipped; \R splits on
        // any line break.
        String[] lines = text.substring(text.indexOf("First record:")).split("\\R");

        // the first row of the theme's query, and the row count of its table
        SdoIterator it = new SdoIteratorFromTheme(Vis3DSchema.getSchema().getSceneManager().lookupTheme("BERLIN_FACADES"), true);
        // The theme must give at least one row, or there is no first record to compare.
        assertTrue(it.hasNext());
        SdoIterator.Sdo3dTuple first = (SdoIterator.Sdo3dTuple) it.next();
        int rows;
        try (ResultSet rs = Vis3DSchema.getSchema().getConnection().createStatement().executeQuery("select count(*) from FACADES")) {
            rs.next();
            rows = rs.getInt(1);
        }
        // The sample data holds five facades, so a changed sample script fails here first.
        assertEquals(5, rows);

        assertEquals("First record:", lines[0]);
        assertEquals(first.getGeom().toString(), lines[1]);
        // Arrays.toString(null) gives "null", so without this check a missing texture would still
        // match the printed line.
        assertNotNull(first.getTextureCoords());
        assertEquals(Arrays.toString(first.getTextureCoords()), lines[2]);
        assertEquals("Total # of records: " + rows, lines[3]);
        // Seconds may be in plain decimal or in the scientific form Double.toString uses for small
        // values, e.g. "1.2E-4s".
        assertTrue(lines[4].matches("Time: \\d+\\.\\d+(E-?\\d+)?s"), lines[4]);
    }
}
