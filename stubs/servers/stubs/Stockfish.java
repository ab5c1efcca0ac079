/*
 * Stand-in for the remote endgame tablebase services (SOAP GetBestMoves and the JSON /api/v2):
 * this part computes each legal move's result with Debian's stockfish (/usr/games/stockfish) over UCI.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * One stockfish process, Threads=1, hash and history cleared before every search, so that a given
 * position always gets the same answer.
 *
 * Scores use the app's convention, from the side that makes the move: n > 0 it mates in n moves,
 * 0 draw, n < 0 it gets mated in n moves.
 *
 * Rule for "no mate found": each move's after-position gets at most NODES_PER_POSITION / (number of
 * legal moves) nodes (never fewer than MIN_NODES_PER_MOVE), to depth MAX_DEPTH. When the search ends
 * with a centipawn score, not a mate score, the move counts as a draw (0), whatever the centipawns
 * say. Long wins (KRK from the middle of the board, KQKR...) can therefore show as draws; short mates
 * are exact as far as stockfish finds them. A mate score stops the search once its depth covers the
 * whole mate with a margin (depth >= 2 * |mate| + MATE_MARGIN plies).
 */
final class Stockfish
{
    static final String PATH = "/usr/games/stockfish";
    static final int MAX_DEPTH = 40;
    static final long NODES_PER_POSITION = 1500000;
    static final long MIN_NODES_PER_MOVE = 30000;
    static final int MATE_MARGIN = 6;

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

    /** True when the side to move in fen ("board side castling ep") is in check. */
    synchronized boolean inCheck(String fen) throws IOException
    {
        ensureStarted();
        send("position fen " + fen + " 0 1");
        send("d");
        String line;
        while (!(line = readLine()).startsWith("Checkers:"))
        {
        }
        sync();
        return line.substring("Checkers:".length()).trim().length() > 0;
    }

    /** Every legal move of fen with its result; the order is stockfish's perft order. */
    synchronized List<Result> analyse(String fen) throws IOException
    {
        ensureStarted();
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
        long nodes = moves.isEmpty() ? 0 : Math.max(MIN_NODES_PER_MOVE, NODES_PER_POSITION / moves.size());
        List<Result> results = new ArrayList<>();
        for (String move : moves)
        {
            results.add(analyseMove(fen, move, nodes));
        }
        return results;
    }

    private Result analyseMove(String fen, String move, long nodes) throws IOException
    {
        send("ucinewgame");
        send("position fen " + fen + " 0 1 moves " + move);
        send("go depth " + MAX_DEPTH + " nodes " + nodes);
        Integer mate = null; // score mate of the after-position, side to move's view, in moves
        boolean stopped = false;
        String line;
        while (!(line = readLine()).startsWith("bestmove"))
        {
            String[] t = line.split(" ");
            if (stopped || !t[0].equals("info") || line.contains("bound"))
            {
                continue;
            }
            for (int i = 1; i + 2 < t.length; i++)
            {
                if (t[i].equals("score"))
                {
                    mate = t[i + 1].equals("mate") ? Integer.valueOf(t[i + 2]) : null;
                    int depth = Integer.parseInt(t[2]); // "info depth N ..."
                    if (mate != null && depth >= 2 * Math.abs(mate) + MATE_MARGIN)
                    {
                        send("stop");
                        stopped = true;
                    }
                    break;
                }
            }
        }
        Result r = new Result();
        r.uci = move;
        if (line.contains("(none)"))
        {
            // The after-position has no legal moves: mate 0 is checkmate (the move mates in 1), else stalemate.
            r.checkmate = mate != null && mate == 0;
            r.stalemate = !r.checkmate;
            r.score = r.checkmate ? 1 : 0;
        }
        else if (mate == null)
        {
            r.score = 0; // no mate found: draw
        }
        else if (mate > 0)
        {
            r.score = -mate; // the opponent mates in mate moves
        }
        else
        {
            r.score = -mate + 1; // the opponent gets mated in |mate| moves after this one
        }
        return r;
    }
}
