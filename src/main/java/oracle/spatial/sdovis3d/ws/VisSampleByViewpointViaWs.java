/*
 * Connects to an Oracle database over JDBC from command-line arguments, registers that connection
 * with the schema class, then opens the 3D frame for a named viewpoint along with a WSDL URL.
 */
package oracle.spatial.sdovis3d.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.sdovis3d.Vis3DJFrame;
import oracle.spatial.sdovis3d.db.DbViewpoint;
import oracle.spatial.sdovis3d.db.Vis3DSchema;

public class VisSampleByViewpointViaWs 
{
    public static void main(String[] args) 
        throws SQLException, MalformedURLException
    {
        // Expects five arguments in order: JDBC URL, user, password, viewpoint name and WSDL URL;
        // fewer throws ArrayIndexOutOfBoundsException.
        String jdbcUrl = args[0];
        String user = args[1];
        String password = args[2];
        String viewpointName = args[3];
        // A malformed fifth argument throws MalformedURLException before any connection is opened.
        URL wsdlUrl = new URL(args[4]);

        DriverManager.registerDriver(new OracleDriver());
        OracleConnection conn = (OracleConnection) DriverManager.getConnection(jdbcUrl, user, password);

        // Registers the connection with the schema class before any viewpoint is read.
        Vis3DSchema.setSchema(conn);

        // create JFrame
        new Vis3DJFrame(DbViewpoint.getViewpoint(viewpointName), wsdlUrl);
    }
}
