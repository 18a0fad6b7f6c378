/*
 * Opens the 3D viewer on a stored viewpoint: connects with the JDBC URL, user and password in args
 * 0 to 2, sets the shared schema, then builds a Vis3DJFrame for the viewpoint named in args[3].
 */
package oracle.spatial.sdovis3d.db;

import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.sdovis3d.Vis3DJFrame;

public class VisSampleByViewpointName {

    public static void main(String[] args) throws SQLException {
        String jdbcUrl = args[0], userid = args[1], passwd = args[2], viewpointName = args[3];
        OracleConnection conn;
        DriverManager.registerDriver(new OracleDriver());
        conn = (OracleConnection) DriverManager.getConnection(jdbcUrl, userid, passwd);

        Vis3DSchema.setSchema(conn);

        new Vis3DJFrame(DbViewpoint.getViewpoint(viewpointName));
    }

}
