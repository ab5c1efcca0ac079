package com.galvorio;

import java.util.Properties;
import stubs.SqlServer;
import stubs.TablebaseServer;

/**
 * Starts the stand-in servers once on the ports the app's settings name, and resets the SQL data to the
 * seed. Test classes run in several Robolectric sandboxes (a class loader each, e.g. per graphics mode),
 * so the running servers are kept in the JVM's properties under JDK types every sandbox shares.
 */
public class StandIns {

    public static synchronized void start() throws Exception {
        Properties jvm = System.getProperties();
        // The JDBC driver must be registered from this sandbox's class loader to be usable from it.
        Class.forName("org.mariadb.jdbc.Driver");
        if (jvm.get("stubs.sql") == null) {
            SqlServer sql = SqlServer.start(18080);
            jvm.put("stubs.sql", (AutoCloseable) sql::stop);
        } else {
            SqlServer.reset();
        }
        if (jvm.get("stubs.tablebase") == null) {
            TablebaseServer tablebase = TablebaseServer.start(TablebaseServer.DEFAULT_PORT);
            jvm.put("stubs.tablebase", (AutoCloseable) tablebase::stop);
        }
        TablebaseServer.refuseSoap(false);
        TablebaseServer.refuseJson(false);
    }

    /** Stops the SQL server, as when the server can't be reached; start() brings it back. */
    public static synchronized void stopSql() throws Exception {
        AutoCloseable sql = (AutoCloseable) System.getProperties().remove("stubs.sql");
        if (sql != null) {
            sql.close();
        }
    }
}
