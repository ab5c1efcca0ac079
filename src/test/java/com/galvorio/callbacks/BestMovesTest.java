/*
 * Checks scored moves for a position from the SOAP tablebase, the JSON tablebase and the stored
 * BEST_MOVES table, and PairingEngine's pick from them. Each load or pick installs two triggers
 * that record into the shared fields delivered and failed. The await helper then pumps the main
 * looper until one of them fires. The parser and best-score helpers are also tested directly on a
 * board built from a FEN, and move codes are compared with the app's own legal-move list.
 */
package com.galvorio.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.galvorio.Device;
import com.galvorio.StandIns;
import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameState;
import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.chess.PieceType;
import com.galvorio.chess.Position;
import com.galvorio.remote.SoapClient;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Task;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.WebUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.TablebaseServer;

/** Scored moves from BEST_MOVES, the SOAP and the JSON tablebase (stand-ins), and PairingEngine's pick. */
@RunWith(RobolectricTestRunner.class)
public class BestMovesTest {
    private static final String MATE_IN_1 = "k7/8/1K6/8/8/8/8/6Q1 w - -";
    private static final String MATE_IN_3 = "1k6/8/8/2K5/8/8/8/7Q w - -";
    // KQ v K: Qd6 mates in 7 (Gaviota's tables).
    private static final String MATE_IN_7 = "8/8/8/8/4k3/8/8/3QK3 w - -";
    // After 1.Kc6 of MATE_IN_3: Ka7 and Ka8 hold out for 2 moves, Kc8 is mated in 1.
    private static final String DEFENCE = "1k6/8/2K5/8/8/8/8/7Q b - -";
    // Kxa2 draws, Kc1 loses.
    private static final String ROOK_DRAW = "8/8/8/8/8/3k4/r7/1K6 w - -";
    private static final String PROMOTION = "k7/2P5/1K6/8/8/8/8/8 w - -";
    private static final String EN_PASSANT = "k7/8/1K6/3pP3/8/8/8/8 w - d6";

    /**
     * Set by a result trigger's payload. A failure trigger leaves it null and sets failed instead.
     */
    private Object delivered;
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        // start() resets the SQL data to the seed, so moves stored by an earlier test are not
        // found. The count reset makes every count assertion local to one test.
        StandIns.start();
        Device.launch();
        TablebaseServer.resetCounts();
    }

    @Test
    public void soapAnswersThenBestMovesTable() throws Exception {
        ArrayList moves = load(MATE_IN_1);
        assertEquals(1, TablebaseServer.soapCount());
        Map<String, Integer> scores = scores(moves);
        // Every legal move of the position must come back scored, no more and no fewer.
        assertEquals(legalMoves(MATE_IN_1), scores.keySet());
        assertEquals(1, (int) scores.get("g1g8"));
        assertEquals(0, (int) scores.get("g1g3")); // stalemate
        assertEquals(0, (int) scores.get("g1h2")); // stalemate
        assertEquals(1, ChessPuzzles.getBestScore(moves));
        for (int score : scores.values()) {
            assertTrue(score >= 0); // no move loses
        }
        assertEquals(PieceType.QUEEN, find(moves, "g1g8").getMovedType());

        // The second load must then be served from the stored table: the SOAP count stays 1 and
        // JSON is never asked. The stored moves keep the same scores and piece types.
        Thread.sleep(1000); // the fetched moves are stored without waiting for the answer
        ArrayList stored = load(MATE_IN_1);
        assertEquals(1, TablebaseServer.soapCount());
        assertEquals(0, TablebaseServer.jsonCount());
        assertEquals(scores, scores(stored));
        assertEquals(PieceType.QUEEN, find(stored, "g1g8").getMovedType());
    }

    @Test
    public void jsonAnswersWhenSoapRefuses() throws Exception {
        // With SOAP refused, the loader falls back to the JSON service once.
        TablebaseServer.refuseSoap(true);
        ArrayList moves = load(PROMOTION);
        assertEquals(1, TablebaseServer.jsonCount());
        Map<String, Integer> scores = scores(moves);
        assertEquals(legalMoves(PROMOTION), scores.keySet());
        assertEquals(1, (int) scores.get("c7c8q"));
        assertEquals(1, (int) scores.get("c7c8r"));
        assertEquals(0, (int) scores.get("c7c8b"));
        assertEquals(3, (int) scores.get("b6c6"));
        MoveState queen = find(moves, "c7c8q");
        // Here the moved type is the pawn, and the promotion piece is kept separately.
        assertEquals(PieceType.PAWN, queen.getMovedType());
        assertEquals(PieceType.QUEEN, queen.getPromotionType());
    }

    @Test
    public void fallbackFiresWhenBothRefuse() throws Exception {
        TablebaseServer.refuseSoap(true);
        TablebaseServer.refuseJson(true);
        // When both services refuse, the failure trigger fires and load returns null. Each service
        // was asked exactly once.
        assertNull(load(MATE_IN_1));
        assertTrue(failed);
        assertEquals(1, TablebaseServer.soapCount());
        assertEquals(1, TablebaseServer.jsonCount());
    }

    @Test
    public void errorRepliesAreFailedRequests() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An error status (the JSON path refuses the SOAP post) carries no moves.
        assertEquals("", new SoapClient(null, app.getString(R.string.tablebase_json_url)).getBestMoves(MATE_IN_1));
        // A reply that is not JSON (the SQL server's) reaches the listener as an empty map.
        WebUtils.requestAsync(app.getString(R.string.server_url), false, trigger(false));
        assertEquals(new HashMap(), await());
    }

    @Test
    public void pairingEnginePicksByClass() throws Exception {
        // MATE_IN_3 must yield a 3, a fastest mate. ROOK_DRAW must yield 0, the draw preferred
        // over a loss.
        assertEquals(3, pick(MATE_IN_3).getCount()); // a fastest mate
        assertEquals(7, pick(MATE_IN_7).getCount());
        assertEquals(0, pick(ROOK_DRAW).getCount()); // the drawing capture, not Kc1
        // DEFENCE has a move scoring -1. The engine must still pick the -2 reply.
        assertTrue(scores(load(DEFENCE)).containsValue(-1));
        assertEquals(-2, pick(DEFENCE).getCount()); // the longest resistance, within the cap
    }

    @Test
    public void parsersReadTheBoard() throws Exception {
        GameState state = new GameState();
        ArrayList board = squares(state, EN_PASSANT);
        // The SOAP body lists moves as "from-to score". "M5" parses to 5, "-M2" to -2 and "0" to
        // 0. A move whose start square is empty on this board is dropped.
        String body = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope><SOAP-ENV:Body><Result>Kb6-a6 0\ne5-d6 M5\n"
                + "e5-e6 -M2\nQh1-h8 M1\n</Result></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
        ArrayList soap = ChessPuzzles.parseResultMoves(body, board);
        assertEquals("{b6a6=0, e5d6=5, e5e6=-2}", scores(soap).toString()); // no queen on h1: no move
        MoveState enPassant = find(soap, "e5d6");
        // e5-d6 is taken as an en-passant capture of a pawn, using the en-passant square from the
        // FEN.
        assertTrue(enPassant.isCapture() && enPassant.isEnPassant());
        assertEquals(PieceType.PAWN, enPassant.getCapturedPiece().getPieceType());
        assertEquals(PieceType.KING, find(soap, "b6a6").getMovedType());
        assertFalse(find(soap, "b6a6").isCapture());

        HashMap json = ValueUtils.jsonToMap(new JSONObject("{\"moves\": {\"e5d6\": {\"dtm\": -8, \"wdl\": -2},"
                + " \"e5e6\": {\"dtm\": 3, \"wdl\": 2}, \"b6a6\": {\"dtm\": 0, \"wdl\": 0, \"stalemate\": true},"
                + " \"b6c7\": {\"dtm\": 0, \"wdl\": 0, \"checkmate\": true}, \"b6b5\": {\"dtm\": null, \"wdl\": 0}}}"));
        ArrayList remote = ChessPuzzles.parseMovesMap(json, board);
        // The expected JSON scores are: a stalemate flag gives 0, a checkmate flag gives 1, a null
        // dtm with wdl 0 gives 0, dtm -8 gives 5 and dtm 3 gives -2.
        assertEquals("{b6a6=0, b6b5=0, b6c7=1, e5d6=5, e5e6=-2}", scores(remote).toString());
        assertTrue(find(remote, "e5d6").isEnPassant());

        // The stored form is space-separated "code:score" pairs. An empty string gives an empty
        // list.
        ArrayList stored = ChessPuzzles.parseMoveList("e5d6:5 e5e6:-2 b6a6:0", board);
        assertEquals("{b6a6=0, e5d6=5, e5e6=-2}", scores(stored).toString());
        assertTrue(find(stored, "e5d6").isEnPassant());
        assertTrue(ChessPuzzles.parseMoveList("", board).isEmpty());

        MoveState move = new MoveState();
        assertTrue(ChessPuzzles.parseMoveCode(move, "e2e4"));
        // Files count from a as 0 and ranks from 1 as row 0, so e4 is col 4, row 3.
        assertEquals(4, move.getEndPosition().getCol());
        assertEquals(3, move.getEndPosition().getRow());
        // A rank past 8, a file past h or a code shorter than four characters is rejected.
        assertFalse(ChessPuzzles.parseMoveCode(move, "e9e4"));
        assertFalse(ChessPuzzles.parseMoveCode(move, "i2e4"));
        assertFalse(ChessPuzzles.parseMoveCode(move, "e2e"));
    }

    @Test
    public void bestScoreIsFastestMateThenDrawThenLongestResistance() {
        // For 3, 1, 0, -2 the best is 1, the smallest positive score. For -1, 0, -2 it is the draw
        // 0. For -1, -4 it is -4, the most negative. With no moves it is 0.
        assertEquals(1, ChessPuzzles.getBestScore(counts(3, 1, 0, -2)));
        assertEquals(0, ChessPuzzles.getBestScore(counts(-1, 0, -2)));
        assertEquals(-4, ChessPuzzles.getBestScore(counts(-1, -4)));
        assertEquals(0, ChessPuzzles.getBestScore(counts()));
        // Two of the four moves share the score 1, and both are returned.
        assertEquals(2, ChessPuzzles.getBestMoves(counts(3, 1, 0, 1), 1).size());
    }

    /**
     * Bare moves carrying only a count, for the best-score rules.
     */
    private static ArrayList counts(int... values) {
        ArrayList moves = new ArrayList();
        for (int value : values) {
            MoveState move = new MoveState();
            move.setCount(value);
            moves.add(move);
        }
        return moves;
    }

    /** The board of a FEN as the app keeps it: rows of PieceSlot with both sides' pieces on them. */
    private static ArrayList squares(GameState state, String fen) {
        // loadFen fills the state's black and white bags. Each active piece is then set on the
        // slot at its own position, in an 8 by 8 grid indexed by row and then column.
        ChessRules.loadFen(state, fen);
        ArrayList squares = new ArrayList();
        for (int row = 0; row < 8; row++) {
            ArrayList slots = new ArrayList();
            for (int col = 0; col < 8; col++) {
                slots.add(new PieceSlot());
            }
            squares.add(slots);
        }
        ArrayList pieces = state.getBlackBag().getActivePieces();
        pieces.addAll(state.getWhiteBag().getActivePieces());
        for (Object piece : pieces) {
            ChessRules.getTileAt(((Piece) piece).copyPosition(), squares).setPiece((Piece) piece);
        }
        return squares;
    }

    /** The app's legal moves of the side to move, promotions to each piece. */
    private static Set<String> legalMoves(String fen) {
        GameState state = new GameState();
        ArrayList squares = squares(state, fen);
        Set<String> codes = new TreeSet<>();
        for (Object item : state.getCurrentBag().getActivePieces()) {
            Piece piece = (Piece) item;
            for (Object to : ChessRules.legalMoves(piece, squares, state.getCurrentBag(), state.getEnPassantSquare())) {
                String code = ChessRules.squareName(piece.copyPosition()) + ChessRules.squareName((Position) to);
                // A pawn reaching row 0 or row 7 promotes, so one move becomes four codes, one per
                // promotion letter.
                boolean promotes = piece.getPieceType() == PieceType.PAWN && (((Position) to).getRow() % 7 == 0);
                for (String letter : promotes ? new String[] {"q", "r", "b", "n"} : new String[] {""}) {
                    codes.add(code + letter);
                }
            }
        }
        return codes;
    }

    private static String code(MoveState move) {
        // Square names plus a lowercase promotion letter, in the same form as the scores and the
        // JSON keys.
        return ChessRules.squareName(move.getStartPosition()) + ChessRules.squareName(move.getEndPosition())
                + (move.isPromotion() ? ChessRules.pieceToLetter(move.getPromotionType()).toLowerCase() : "");
    }

    private static Map<String, Integer> scores(ArrayList moves) {
        // A TreeMap sorts the entries by code, so toString gives the fixed order the parser
        // assertions compare against. A repeated code keeps the last score.
        Map<String, Integer> scores = new TreeMap<>();
        for (Object move : moves) {
            scores.put(code((MoveState) move), ((MoveState) move).getCount());
        }
        return scores;
    }

    private static MoveState find(ArrayList moves, String code) {
        for (Object move : moves) {
            if (code.equals(code((MoveState) move))) {
                return (MoveState) move;
            }
        }
        // Null when no move has the code. Callers then fail on the next dereference.
        return null;
    }

    /** BestMovesLoader's single-position request, as PlayScreen makes it; null when its fallback fires. */
    private ArrayList load(String fen) throws Exception {
        BestMovesLoader loader = new BestMovesLoader();
        loader.setResultSink(trigger(false));
        loader.setFailureSink(trigger(true));
        loader.setCurrentFen(fen);
        // The loader gets its own freshly built board, separate from the one legalMoves builds.
        loader.setCurrentSquares(squares(new GameState(), fen));
        loader.queryBestMoves();
        return (ArrayList) await();
    }

    /** PairingEngine's reply for the side to move, from the loader's scored moves. */
    private MoveState pick(String fen) throws Exception {
        ArrayList moves = load(fen);
        PairingEngine engine = new PairingEngine();
        engine.setFen(fen);
        engine.setSquares(squares(new GameState(), fen));
        engine.setCandidates(moves);
        // An empty history, so the pick depends only on the candidates and the position.
        engine.setHistory(new ArrayList());
        engine.setResultSink(trigger(false));
        engine.setFallback(trigger(true));
        engine.selectMove();
        MoveState pick = (MoveState) await();
        // The pick must be one of the loader's own candidates.
        assertTrue(moves.contains(pick));
        return pick;
    }

    private Trigger trigger(final boolean failure) {
        // Both fields are cleared on every call. A trigger must therefore be built before the
        // request it waits on, and load's two calls both clear them before await.
        delivered = null;
        failed = false;
        Trigger trigger = new Trigger();
        trigger.setAction(new ActionWrapper(new Task() {
            @Override
            public void execute() {
                if (failure) {
                    failed = true;
                } else {
                    delivered = payload;
                }
            }
        }));
        return trigger;
    }

    /** Runs the main looper until a trigger fires; background tasks run on their own threads. */
    private Object await() throws InterruptedException {
        // Gives up after 120 seconds and returns null, the same as a failure. The 20 ms sleep lets
        // the background threads post their results.
        long end = System.currentTimeMillis() + 120000;
        while (delivered == null && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return delivered;
    }
}
