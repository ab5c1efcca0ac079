/*
 * Stand-in for the remote endgame tablebase services (SOAP GetBestMoves and the JSON /api/v2): this part
 * gives the exact result of a position of at most three pieces from Debian's Gaviota tablebases (package
 * gaviotatb, /usr/share/gaviotatb) through Debian's prober, libgaviotatb.so.1 (package libgaviotatb1), over JNA.
 */
package stubs;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

final class Gaviota
{
    static final String LIBRARY = "/usr/lib/libgaviotatb.so.1";
    static final String TABLES = "/usr/share/gaviotatb/gtb4";
    static final int SCHEME = 4; // tb_CP4, the compression of the gtb4 folder's files

    private static final int NO_SQUARE = 64;
    private static final int WHITE_MATES = 1;
    private static final int BLACK_MATES = 2;

    /** The prober's calls, as gtb-probe.h declares them. */
    interface Prober extends Library
    {
        Pointer tbpaths_init();

        Pointer tbpaths_add(Pointer paths, String path);

        String tb_init(int verbosity, int compressionScheme, Pointer paths);

        int tbcache_init(long cacheMemory, int wdlFraction);

        int tb_probe_hard(int stm, int epsq, int castles, int[] whiteSquares, int[] blackSquares,
            byte[] whitePieces, byte[] blackPieces, IntByReference info, IntByReference plies);
    }

    private static Prober prober;

    private static Prober prober()
    {
        if (prober == null)
        {
            Prober p = Native.load(LIBRARY, Prober.class);
            p.tb_init(0, SCHEME, p.tbpaths_add(p.tbpaths_init(), TABLES));
            p.tbcache_init(32 << 20, 10);
            prober = p;
        }
        return prober;
    }

    /**
     * The result of a move whose after-position (a 4-field FEN, the opponent to move) holds at most
     * three pieces, in the app's convention from the mover's side: n > 0 it mates in n moves (this one
     * counted), 0 draw, n < 0 it gets mated in n moves. King against king is a draw.
     */
    static synchronized int score(String after) throws IOException
    {
        String[] f = after.split(" ");
        int[][] squares = {new int[4], new int[4]};
        byte[][] pieces = {new byte[4], new byte[4]};
        int[] count = new int[2];
        char[] board = TablebaseServer.board(after);
        for (int square = 0; square < 64; square++)
        {
            char c = board[square];
            if (c != 0)
            {
                int side = Character.isUpperCase(c) ? 0 : 1;
                squares[side][count[side]] = square;
                pieces[side][count[side]++] = (byte) ("pnbrqk".indexOf(Character.toLowerCase(c)) + 1);
            }
        }
        if (count[0] + count[1] == 2)
        {
            return 0;
        }
        for (int side = 0; side < 2; side++)
        {
            squares[side][count[side]] = NO_SQUARE;
        }
        int castles = 0;
        for (int i = 0; i < 4; i++)
        {
            castles |= f[2].indexOf("KQkq".charAt(i)) >= 0 ? 8 >> i : 0;
        }
        int epsq = f[3].equals("-") ? NO_SQUARE : TablebaseServer.square(f[3]);
        int toMove = f[1].equals("w") ? 0 : 1;
        IntByReference info = new IntByReference();
        IntByReference plies = new IntByReference();
        if (prober().tb_probe_hard(toMove, epsq, castles, squares[0], squares[1], pieces[0], pieces[1], info, plies) == 0)
        {
            throw new IOException("no Gaviota table for " + after);
        }
        if (info.getValue() != WHITE_MATES && info.getValue() != BLACK_MATES)
        {
            return 0;
        }
        boolean moverWins = (info.getValue() == WHITE_MATES) == (toMove == 1);
        // plies to mate from the after-position: the mover mates in plies / 2 more moves after this one.
        return moverWins ? plies.getValue() / 2 + 1 : -(plies.getValue() + 1) / 2;
    }
}
