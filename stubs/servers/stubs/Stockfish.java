/*
 * Stand-in for the remote endgame tablebase services (SOAP GetBestMoves and the JSON /api/v2):
 * this part lists each legal move and computes its result with Debian's stockfish (/usr/games/stockfish)
 * over UCI, or with Gaviota's tables (Gaviota.java) where at most three pieces are left.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One stockfish process, Threads=1, hash and history cleared before every search, so that a given
 * position always gets the same answer.
 *
 * Scores use the app's convention, from the side that makes the move: n > 0 it mates in n moves,
 * 0 draw, n < 0 it gets mated in n moves.
 *
 * Each legal move's after-position: checkmate (the move mates in 1) and stalemate (a draw) are read as
 * they stand; with at most three pieces the exact result comes from Gaviota's tables; the other moves
 * get one search of the position with MultiPV over them all and NODES nodes. A move whose line ends
 * with a mate score gets that mate (stockfish's, not always the shortest); one whose line ends with a
 * centipawn score counts as a draw (0), whatever the centipawns say.
 */
final class Stockfish
{
    static final String PATH = "/usr/games/stockfish";
    static final long NODES = 3000000;

    /** One legal move of a position and its result. */
    static final class Result
    {
        String uci;
        int score;
        boolean checkmate; // the after-position is checkmate
        boolean stalemate; // the after-position is stalemate
    }

    private Process process;
    private BufferedReader in;
    private PrintWriter out;

    private void send(String command)
    {
        out.println(command);
        out.flush();
    }

    private String readLine() throws IOException
    {
        String line = in.readLine();
        if (line == null)
        {
            quit();
            throw new IOException("stockfish ended");
        }
        return line;
    }

    private void sync() throws IOException
    {
        send("isready");
        while (!readLine().equals("readyok"))
        {
        }
    }

    private void ensureStarted() throws IOException
    {
        if (process != null && process.isAlive())
        {
            return;
        }
        process = new ProcessBuilder(PATH).redirectErrorStream(true).start();
        in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        out = new PrintWriter(process.getOutputStream());
        send("uci");
        while (!readLine().equals("uciok"))
        {
        }
        send("setoption name Threads value 1");
        send("setoption name Hash value 16");
        sync();
    }

    synchronized void quit()
    {
        if (process != null)
        {
            out.println("quit");
            out.flush();
            process.destroy();
            process = null;
        }
    }

    /** The FEN ("board side castling ep") and checkers of a "position fen" argument, as `d` shows them. */
    private String[] display(String position) throws IOException
    {
        send("position fen " + position);
        send("d");
        String line;
        while (!(line = readLine()).startsWith("Fen:"))
        {
        }
        String[] f = line.substring("Fen:".length()).trim().split(" ");
        while (!(line = readLine()).startsWith("Checkers:"))
        {
        }
        sync();
        return new String[] {f[0] + " " + f[1] + " " + f[2] + " " + f[3], line.substring("Checkers:".length()).trim()};
    }

    /** True when the side to move in fen ("board side castling ep") is in check. */
    synchronized boolean inCheck(String fen) throws IOException
    {
        ensureStarted();
        return display(fen + " 0 1")[1].length() > 0;
    }

    /** The legal moves of fen in stockfish's perft order. */
    private List<String> moves(String fen) throws IOException
    {
        send("position fen " + fen + " 0 1");
        send("go perft 1");
        List<String> moves = new ArrayList<>();
        String line;
        while (!(line = readLine()).startsWith("Nodes searched"))
        {
            if (line.matches("[a-h][1-8][a-h][1-8][qrbn]?: \\d+"))
            {
                moves.add(line.substring(0, line.indexOf(':')));
            }
        }
        sync();
        return moves;
    }

    /** Every legal move of fen with its result; the order is stockfish's perft order. */
    synchronized List<Result> analyse(String fen) throws IOException
    {
        ensureStarted();
        List<Result> results = new ArrayList<>();
        List<Result> searched = new ArrayList<>();
        for (String move : moves(fen))
        {
            Result r = new Result();
            r.uci = move;
            String[] after = display(fen + " 0 1 moves " + move);
            if (moves(after[0]).isEmpty())
            {
                r.checkmate = after[1].length() > 0;
                r.stalemate = !r.checkmate;
                r.score = r.checkmate ? 1 : 0;
            }
            else if (after[0].split(" ")[0].replaceAll("[^A-Za-z]", "").length() <= 3)
            {
                r.score = Gaviota.score(after[0]);
            }
            else
            {
                searched.add(r);
            }
            results.add(r);
        }
        if (!searched.isEmpty())
        {
            search(fen, searched);
        }
        return results;
    }

    /** One MultiPV search of fen over the given moves; a root mate score is the mover's, as the app counts. */
    private void search(String fen, List<Result> searched) throws IOException
    {
        send("setoption name MultiPV value " + searched.size());
        send("ucinewgame");
        send("position fen " + fen + " 0 1");
        StringBuilder go = new StringBuilder("go nodes " + NODES + " searchmoves");
        for (Result r : searched)
        {
            go.append(' ').append(r.uci);
        }
        send(go.toString());
        Map<String, Integer> mates = new HashMap<>();
        String line;
        while (!(line = readLine()).startsWith("bestmove"))
        {
            List<String> t = Arrays.asList(line.split(" "));
            int score = t.indexOf("score");
            int pv = t.indexOf("pv");
            if (t.get(0).equals("info") && score > 0 && pv > 0 && !line.contains("bound"))
            {
                mates.put(t.get(pv + 1), t.get(score + 1).equals("mate") ? Integer.valueOf(t.get(score + 2)) : null);
            }
        }
        for (Result r : searched)
        {
            Integer mate = mates.get(r.uci);
            r.score = mate == null ? 0 : mate;
        }
    }
}
