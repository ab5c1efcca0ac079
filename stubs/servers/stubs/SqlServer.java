/*
 * Stand-in for the app's SQL server. A small HTTP server on 127.0.0.1 that takes the app's form POST
 * (DbRequest: fields BLOCK and SQL, the plain path without an encryption key), runs the statements on
 * a local MariaDB over JDBC and answers in the format com.galvorio.ui.QueryResult / ServerResponse
 * parse. Its database is (re)created from src/main/sql/schema.sql and seed.sql on start and reset().
 *
 * From a test: SqlServer server = SqlServer.start(18080); ... SqlServer.reset(); ... server.stop();
 * Standalone: java -cp <mariadb-java-client jar> stubs/servers/stubs/SqlServer.java [port]
 * MariaDB: 127.0.0.1:3306, root, empty password. System properties stubs.sql.db (database, default
 * chess_puzzles) and stubs.sql.dir (default src/main/sql) may change the defaults.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlServer {
    static final String ROW = "$|R|$";
    static final String COLUMN = "$|C|$";
    static final String ERROR = "$|ERROR|$";
    static final String EXTRA = "$|X|$";
    static final String DB = System.getProperty("stubs.sql.db", "chess_puzzles");
    static final Path SQL_DIR = Path.of(System.getProperty("stubs.sql.dir", "src/main/sql"));
    // The zero date (DEVICES.DVC_CC_DATE, trial not started) needs a mode without NO_ZERO_DATE.
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/%s?user=root&password="
            + "&sessionVariables=sql_mode='NO_ENGINE_SUBSTITUTION'";

    private final HttpServer http;

    private SqlServer(HttpServer http) {
        this.http = http;
    }

    /** Recreates the database from the schema and seed, then serves on 127.0.0.1:port. */
    public static SqlServer start(int port) throws Exception {
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", SqlServer::handle);
        http.start();
        return new SqlServer(http);
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops the database and loads schema.sql and seed.sql again. */
    public static void reset() throws SQLException, IOException {
        try (Connection c = DriverManager.getConnection(String.format(URL, ""));
             Statement st = c.createStatement()) {
            st.execute("drop database if exists " + DB);
            st.execute("create database " + DB + " character set utf8mb4");
            st.execute("use " + DB);
            for (String file : new String[] {"schema.sql", "seed.sql"}) {
                for (String sql : split(Files.readString(SQL_DIR.resolve(file)))) {
                    st.execute(sql);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("SQL server stand-in on http://127.0.0.1:" + port + "/ (database " + DB + ")");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String sql = form.getOrDefault("SQL", "");
        String reply;
        try (Connection c = DriverManager.getConnection(String.format(URL, DB))) {
            if ("Y".equals(form.get("BLOCK"))) {
                // "start transaction;q1;...;qn;commit;": one block per statement, joined by $|X|$;
                // ServerResponse skips the first (start transaction) and last (commit) block.
                // On an error the connection closes with the transaction open, which rolls it back.
                StringBuilder out = new StringBuilder();
                for (String statement : split(sql)) {
                    if (out.length() > 0) {
                        out.append(EXTRA);
                    }
                    out.append(run(c, statement));
                }
                reply = out.toString();
            } else {
                reply = run(c, sql);
            }
        } catch (SQLException e) {
            reply = ERROR + e.getMessage().replaceFirst("^\\(conn=\\d+\\) ", "");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One statement's block. With rows: "NAME1$|C|$NAME2$|C|$<row count>", then per row "$|R|$" and
     * each cell followed by "$|C|$". The closing "$|C|$" keeps an empty last cell: the client's split
     * drops only a final empty part, so the row still has one cell per column. Without rows: "0".
     * NULL is sent as an empty cell: the screens read an unmatched outer join as "" (CourseScreen's
     * USG_GAME_ID check, SUM_POINTS), compare flags with "Y".equals and parse numbers to 0 from "".
     */
    static String run(Connection c, String sql) throws SQLException {
        try (Statement st = c.createStatement()) {
            if (!st.execute(sql)) {
                return "0";
            }
            ResultSet rs = st.getResultSet();
            int columns = rs.getMetaData().getColumnCount();
            StringBuilder rows = new StringBuilder();
            int count = 0;
            while (rs.next()) {
                rows.append(ROW);
                for (int i = 1; i <= columns; i++) {
                    String value = rs.getString(i);
                    rows.append(value == null ? "" : value).append(COLUMN);
                }
                count++;
            }
            StringBuilder header = new StringBuilder();
            for (int i = 1; i <= columns; i++) {
                header.append(rs.getMetaData().getColumnLabel(i)).append(COLUMN);
            }
            return header.append(count).append(rows).toString();
        }
    }

    /** Splits on ';' outside quotes, dropping "-- " comments and empty statements. */
    static List<String> split(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                current.append(ch);
                if (ch == '\\' && i + 1 < sql.length()) {
                    current.append(sql.charAt(++i));
                } else if (ch == quote) {
                    quote = 0;
                }
            } else if (sql.startsWith("-- ", i)) {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end - 1;
            } else if (ch == ';') {
                addStatement(statements, current);
            } else {
                if (ch == '\'' || ch == '"' || ch == '`') {
                    quote = ch;
                }
                current.append(ch);
            }
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String statement = current.toString().trim();
        if (!statement.isEmpty()) {
            statements.add(statement);
        }
        current.setLength(0);
    }
}
