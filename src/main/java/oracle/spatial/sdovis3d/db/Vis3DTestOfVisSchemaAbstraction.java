/*
 * Command-line timing check: connects with the JDBC URL, user and password in args 0 to 2, sets
 * the schema, and walks every record of the theme named in args[3], printing the first record's
 * geometry and texture coordinates, the count and the elapsed time.
 */
package oracle.spatial.sdovis3d.db;

import java.net.MalformedURLException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.sdovis3d.SdoIterator;

public class Vis3DTestOfVisSchemaAbstraction {

    public static void main(String[] args) throws MalformedURLException, SQLException {
        String jdbcUrl = args[0], userid = args[1], passwd = args[2], themeName = args[3];
        OracleConnection conn;
        DriverManager.registerDriver(new OracleDriver());
        conn = (OracleConnection) DriverManager.getConnection(jdbcUrl, userid, passwd);
        
        Vis3DSchema.setSchema(conn);
        
        long timeBeg=System.currentTimeMillis();
        SdoIterator i = new SdoIteratorFromTheme(Vis3DSchema.getSchema().getSceneManager().lookupTheme(themeName), true);
        int j=0; if (i.hasNext()) { j++; System.out.println("First record:"); SdoIterator.Sdo3dTuple t = (SdoIterator.Sdo3dTuple) i.next(); System.out.println(t.getGeom()); System.out.println(Arrays.toString(t.getTextureCoords())); } else { System.out.println("Empty result"); }
        // j already counts the first record, so with 3 records the loop runs twice and ends at 3.
        for (; i.hasNext(); j++) { i.next(); }
        long timeEnd=System.currentTimeMillis();
        System.out.println("Total # of records: " + j);
        // Dividing by 1000.D gives fractional seconds, e.g. 1500 ms prints 1.5s.
        System.out.println("Time: " + (timeEnd-timeBeg)/1000.D + "s");
    }

}
