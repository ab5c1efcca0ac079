package com.galvorio;

import stubs.SqlServer;
import stubs.TablebaseServer;

/** Starts the stand-in servers once on the ports the app's settings name, and resets the SQL data to the seed. */
public class StandIns {

    private static SqlServer sql;
    private static TablebaseServer tablebase;

    public static synchronized void start() throws Exception {
        if (sql == null) {
            sql = SqlServer.start(18080);
        } else {
            SqlServer.reset();
        }
        if (tablebase == null) {
            tablebase = TablebaseServer.start(TablebaseServer.DEFAULT_PORT);
        }
        TablebaseServer.refuseSoap(false);
        TablebaseServer.refuseJson(false);
    }

    /** Stops the SQL server, as when the server can't be reached; start() brings it back. */
    public static synchronized void stopSql() {
        if (sql != null) {
            sql.stop();
            sql = null;
        }
    }
}
