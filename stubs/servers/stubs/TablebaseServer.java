/*
 * Stand-in for the remote endgame tablebase services (SOAP and JSON) computing results with Gaviota's
 * tables and stockfish.
 * One HTTP server on 127.0.0.1 (default port 18081) answers both:
 *  - the SOAP GetBestMoves call: POST to any path (e.g. /tbweb/tbapi.asp), FEN in <fen>; the result
 *    holds one line per legal move, "[KQRBN]?<from>-<to>[QRBN]? <score>", score M<n> (the mover mates
 *    in n), -M<n> (the mover gets mated in n) or 0 (draw);
 *  - the JSON API: GET (or POST with an empty body) /api/v2?fen=<form-encoded FEN + " 0 1">, answered
 *    in the v2 shape: "moves" keyed by UCI move, each with wdl/dtm/dtz of the position after the move.
 * Each legal move's result: Gaviota's exact distance up to three pieces, else stockfish's mate or a draw
 * (see Stockfish.java for the rule).
 * Run standalone: java -cp target/test-classes stubs.TablebaseServer [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TablebaseServer
{
    public static final int DEFAULT_PORT = 18081;

    // Tests in several Robolectric sandboxes (a class loader each) share the one running server, so its
    // switches and counts live in the JVM's properties, as JDK types that every class loader shares.
    private static final AtomicBoolean refuseSoap = shared("stubs.tablebase.refuseSoap", new AtomicBoolean());
    private static final AtomicBoolean refuseJson = shared("stubs.tablebase.refuseJson", new AtomicBoolean());
    private static final AtomicInteger soapRequests = shared("stubs.tablebase.soapRequests", new AtomicInteger());
    private static final AtomicInteger jsonRequests = shared("stubs.tablebase.jsonRequests", new AtomicInteger());
    private static final Map<String, List<Stockfish.Result>> cache = new HashMap<>();

    private final HttpServer server;
    private final Stockfish engine = new Stockfish();

    @SuppressWarnings("unchecked")
    private static <T> T shared(String key, T value)
    {
        Object old = System.getProperties().putIfAbsent(key, value);
        return old == null ? value : (T) old;
    }

    /** While on, the SOAP call answers 500 with the "500 - Internal server error." page. */
    public static void refuseSoap(boolean on)
    {
        refuseSoap.set(on);
    }

    /** While on, the JSON API answers 400. */
    public static void refuseJson(boolean on)
    {
        refuseJson.set(on);
    }

    /** SOAP requests received (refused ones included). */
    public static int soapCount()
    {
        return soapRequests.get();
    }

    /** JSON requests received (refused ones included). */
    public static int jsonCount()
    {
        return jsonRequests.get();
    }

    public static void resetCounts()
    {
        soapRequests.set(0);
        jsonRequests.set(0);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public static TablebaseServer start(int port) throws IOException
    {
        return new TablebaseServer(port);
    }

    private TablebaseServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        engine.quit();
    }

    public static void main(String[] args) throws IOException
    {
        TablebaseServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("tablebase stand-in on http://127.0.0.1:" + s.getPort() + "/ (SOAP: POST any path, JSON: /api/v2?fen=)");
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try (InputStream body = ex.getRequestBody())
        {
            String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            if (ex.getRequestURI().getPath().startsWith("/api/v2") && (method.equals("GET") || method.equals("POST")))
            {
                jsonRequests.incrementAndGet();
                json(ex);
            }
            else if (method.equals("POST"))
            {
                soapRequests.incrementAndGet();
                soap(ex, text);
            }
            else
            {
                reply(ex, 404, "text/plain", "not found");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            reply(ex, 500, "text/html", "<html><body><h1>500 - Internal server error.</h1></body></html>");
        }
        finally
        {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, String body) throws IOException
    {
        Matcher m = Pattern.compile("<fen>([^<]*)</fen>").matcher(body);
        String fen = m.find() ? normalize(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")) : null;
        List<Stockfish.Result> results = refuseSoap.get() || fen == null ? null : results(fen);
        if (results == null)
        {
            reply(ex, 500, "text/html", "<html><body><h1>500 - Internal server error.</h1></body></html>");
            return;
        }
        char[] board = board(fen);
        StringBuilder lines = new StringBuilder();
        for (Stockfish.Result r : results)
        {
            char piece = Character.toUpperCase(board[square(r.uci.substring(0, 2))]);
            lines.append(piece == 'P' ? "" : String.valueOf(piece)).append(r.uci, 0, 2).append('-').append(r.uci, 2, 4)
                .append(r.uci.substring(4).toUpperCase()).append(' ')
                .append(r.score > 0 ? "M" + r.score : r.score < 0 ? "-M" + -r.score : "0").append('\n');
        }
        reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
            + "<SOAPSDK4:GetBestMovesResponse xmlns:SOAPSDK4=\"http://lokasoft.org/message/\"><Result>" + lines
            + "</Result></SOAPSDK4:GetBestMovesResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>\n");
    }

    private void json(HttpExchange ex) throws IOException
    {
        String fen = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
        {
            if (pair.startsWith("fen="))
            {
                fen = normalize(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8));
            }
        }
        List<Stockfish.Result> results = refuseJson.get() || fen == null ? null : results(fen);
        if (results == null)
        {
            reply(ex, 400, "text/plain", "400 - Bad request");
            return;
        }
        // Per move: the position after it, from the opponent's side (wdl -2 = the mover wins).
        // dtm in plies; dtz carries the same plies, stockfish gives no distance to zeroing.
        StringBuilder moves = new StringBuilder();
        Stockfish.Result best = null;
        for (Stockfish.Result r : results)
        {
            int plies = r.score > 0 ? -(2 * r.score - 2) : r.score < 0 ? -2 * r.score - 1 : 0;
            int wdl = r.score > 0 ? -2 : r.score < 0 ? 2 : 0;
            moves.append(moves.length() == 0 ? "" : ", ").append('"').append(r.uci).append("\": {\"checkmate\": ")
                .append(r.checkmate).append(", \"dtm\": ").append(plies).append(", \"dtz\": ").append(plies)
                .append(", \"stalemate\": ").append(r.stalemate).append(", \"wdl\": ").append(wdl).append('}');
            if (best == null || rank(r.score) > rank(best.score))
            {
                best = r;
            }
        }
        // Root, side to move's view: win in n = 2n-1 plies, loss in n = -2n plies.
        boolean noMoves = best == null;
        boolean checkmate = noMoves && engine.inCheck(fen);
        int score = noMoves ? 0 : best.score;
        int plies = score > 0 ? 2 * score - 1 : -2 * -score;
        int wdl = checkmate || score < 0 ? -2 : score > 0 ? 2 : 0;
        reply(ex, 200, "application/json", "{\"bestmove\": " + (noMoves ? "null" : "\"" + best.uci + "\"")
            + ", \"checkmate\": " + checkmate + ", \"dtm\": " + plies + ", \"dtz\": " + plies
            + ", \"moves\": {" + moves + "}, \"stalemate\": " + (noMoves && !checkmate) + ", \"wdl\": " + wdl + "}\n");
    }

    /** Orders scores best first for the mover: quickest mate, then draw, then the slowest loss. */
    private static int rank(int score)
    {
        return score > 0 ? 10000 - score : score < 0 ? -10000 - score : 0;
    }

    /** Cached results of a valid 4-field FEN, null when the FEN is not a legal position. */
    private List<Stockfish.Result> results(String fen) throws IOException
    {
        synchronized (cache)
        {
            if (cache.containsKey(fen))
            {
                return cache.get(fen);
            }
        }
        List<Stockfish.Result> results = null;
        if (board(fen) != null)
        {
            // The side that is not to move must not be in check (stockfish would take the king).
            String[] f = fen.split(" ");
            String flipped = f[0] + (f[1].equals("w") ? " b " : " w ") + f[2] + " -";
            if (!engine.inCheck(flipped))
            {
                results = engine.analyse(fen);
            }
        }
        synchronized (cache)
        {
            cache.put(fen, results);
        }
        return results;
    }

    /** "board side castling ep" from a FEN with 2 to 6 fields; counters are dropped. */
    private static String normalize(String fen)
    {
        String[] f = fen.trim().split("\\s+");
        if (f.length < 2 || f.length > 6)
        {
            return null;
        }
        return f[0] + " " + f[1] + " " + (f.length > 2 ? f[2] : "-") + " " + (f.length > 3 ? f[3] : "-");
    }

    static int square(String s)
    {
        return (s.charAt(1) - '1') * 8 + (s.charAt(0) - 'a');
    }

    /**
     * The 64 squares (a1 = 0) of a 4-field FEN, or null when it is malformed: 8 ranks of 8, one king a
     * side, no pawn on the first or last rank, side w/b, castling backed by king and rook at home, ep square.
     */
    static char[] board(String fen)
    {
        String[] f = fen.split(" ");
        String[] ranks = f[0].split("/", -1);
        if (ranks.length != 8 || !f[1].matches("[wb]") || !f[2].matches("-|K?Q?k?q?") || f[2].isEmpty()
            || !f[3].matches("-|[a-h]" + (f[1].equals("w") ? "6" : "3")))
        {
            return null;
        }
        char[] board = new char[64];
        for (int r = 0; r < 8; r++)
        {
            int file = 0;
            for (char c : ranks[r].toCharArray())
            {
                if (c >= '1' && c <= '8')
                {
                    file += c - '0';
                }
                else if ("pnbrqkPNBRQK".indexOf(c) >= 0 && file < 8)
                {
                    board[(7 - r) * 8 + file++] = c;
                }
                else
                {
                    return null;
                }
            }
            if (file != 8)
            {
                return null;
            }
        }
        String all = new String(board);
        if (all.indexOf('K') != all.lastIndexOf('K') || all.indexOf('K') < 0
            || all.indexOf('k') != all.lastIndexOf('k') || all.indexOf('k') < 0
            || (all.substring(0, 8) + all.substring(56)).matches(".*[pP].*"))
        {
            return null;
        }
        String[] needs = {"K", "e1K h1R", "Q", "e1K a1R", "k", "e8k h8r", "q", "e8k a8r"};
        for (int i = 0; i < needs.length; i += 2)
        {
            if (f[2].contains(needs[i]))
            {
                for (String n : needs[i + 1].split(" "))
                {
                    if (board[square(n)] != n.charAt(2))
                    {
                        return null;
                    }
                }
            }
        }
        return board;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
