/*
 * Exercises the move rules with no page. Each load builds a GameState from FEN and an 8 by 8 grid
 * of empty PieceSlot rows, then places every on-board piece of both sides at its own position, so
 * the state and the tiles hold the same Piece objects. The moves helper lists a piece's legal
 * targets as square names, play makes a move and passes the turn, and fen writes the state back so
 * results can be compared as text. Covers castling conditions, en passant, pins, undo, FEN round
 * trips, a search state linked to the tiles, notation and duration text.
 */
package com.galvorio.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules on a game loaded from FEN, with the tiles filled from the loaded sides as the board
 * page fills them; a move is made and the turn passed as the board does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessRulesTest {
    /**
     * Both are rebuilt from scratch by every load.
     */
    private GameState game;
    private ArrayList tiles;

    @Before
    public void setUp() {
        TestApp.start();
    }

    private void load(String fen) {
        game = new GameState();
        ChessRules.loadFen(game, fen);
        tiles = new ArrayList();
        for (int row = 0; row < 8; row++) {
            ArrayList slots = new ArrayList();
            for (int col = 0; col < 8; col++) {
                slots.add(new PieceSlot());
            }
            tiles.add(slots);
        }
        // Both sides' pieces go on the grid, but pieces marked off the board are skipped.
        place(game.getBlackBag());
        place(game.getWhiteBag());
    }

    private void place(Board side) {
        for (int i = 0; i < side.getPieces().size(); i++) {
            Piece piece = (Piece) side.getPieces().get(i);
            if (!piece.isOffBoard()) {
                ChessRules.getTileAt(piece.copyPosition(), tiles).setPiece(piece);
            }
        }
    }

    private Piece at(String square) {
        return ChessRules.getTileAt(ChessRules.parseSquare(square), tiles).getPiece();
    }

    /**
     * Names are joined with a space before each and one after the last, so contains can match a
     * whole name such as " g1 ", and no moves gives a single space.
     */
    private String moves(String square) {
        ArrayList targets = ChessRules.legalMoves(at(square), tiles, game.getCurrentBag(), game.getEnPassantSquare());
        String names = "";
        for (int i = 0; i < targets.size(); i++) {
            names += " " + ChessRules.squareName((Position) targets.get(i));
        }
        return names + " ";
    }

    /**
     * Passes the turn after the move, as the board does.
     */
    private void play(String from, String to) {
        ChessRules.makeMove(at(from), ChessRules.parseSquare(to), game, tiles, null);
        game.setWhiteToMove(!game.isWhiteToMove());
    }

    private String fen() {
        return ChessRules.positionToFen(game, tiles);
    }

    @Test
    public void castlingNeedsRightsEmptyAndSafeSquares() {
        // The b1 knight blocks the queenside path, while the kingside path is free.
        load("r3k2r/8/8/8/8/8/8/RN2K2R w KQkq -");
        assertTrue(moves("e1").contains(" g1 "));
        assertFalse("knight on b1", moves("e1").contains(" c1 "));
        // Black has only the queenside right, and the g8 knight would block the kingside anyway.
        load("r3k1nr/8/8/8/8/8/8/R3K2R b Kq -");
        assertTrue(moves("e8").contains(" c8 "));
        assertFalse("knight on g8", moves("e8").contains(" g8 "));
        load("r3k2r/8/8/8/8/8/8/R3K2R w Kq -");
        assertFalse("no queenside right", moves("e1").contains(" c1 "));
        // The f2 rook attacks f1, which the king crosses to castle kingside; the queenside squares
        // are not attacked.
        load("r3k2r/8/8/8/8/8/5r2/R3K2R w KQ -");
        assertFalse("f1 attacked", moves("e1").contains(" g1 "));
        assertTrue(moves("e1").contains(" c1 "));
        // After castling the king on g1 and the rook on f1, White has no rights left, and the rook
        // now covers f8.
        load("4k3/8/8/8/8/8/8/4K2R w K -");
        play("e1", "g1");
        assertEquals("4k3/8/8/8/8/8/8/5RK1 b - -", fen());
        assertFalse("the castled rook guards f8", moves("e8").contains(" f8 "));
        // Black castles queenside, rook a8 to d8; only Black's rights are dropped.
        load("r3k2r/8/8/8/8/8/8/R3K2R b KQkq -");
        play("e8", "c8");
        assertEquals("2kr3r/8/8/8/8/8/8/R3K2R w KQ -", fen());
    }

    @Test
    public void enPassantOnlyRightAfterTheDoubleStepAndNotIntoCheck() {
        // The double step sets e3 as the en passant square. Taking on e3 removes the e4 pawn and
        // clears the square.
        load("4k3/8/8/8/5p2/8/4P3/4K3 w - -");
        play("e2", "e4");
        assertEquals("4k3/8/8/8/4Pp2/8/8/4K3 b - e3", fen());
        assertEquals(" f3 e3 ", moves("f4"));
        play("f4", "e3");
        assertEquals("4k3/8/8/8/8/4p3/8/4K3 w - -", fen());
        // Taking c5 en passant would empty b5 and c5 of rank five and leave the a5 king open to
        // the h5 rook, so only b6 is legal.
        load("8/8/8/KPp4r/8/8/8/7k w - c6");
        assertEquals(" b6 ", moves("b5"));
    }

    @Test
    public void pinnedPiecesKeepToThePinLine() {
        // The e2 knight is pinned to the e1 king by the e7 rook, and no knight move stays on the
        // file.
        load("4k3/4r3/8/8/8/8/4N3/4K3 w - -");
        assertEquals(" ", moves("e2"));
        // The f2 bishop is pinned on the e1 to h4 diagonal, so it may step to g3 or take the
        // pinning bishop on h4.
        load("4k3/8/8/8/7b/8/5B2/4K3 w - -");
        assertEquals(" g3 h4 ", moves("f2"));
    }

    @Test
    public void undoRestoresCastlingEnPassantCapturePromotionAndFlags() {
        // Rows give a position, a from square and a to square. In order they cover queenside and
        // kingside castling, an en passant capture, a king move that clears the en passant square,
        // a rook capture on a8 that drops both queenside rights, and a capture that promotes.
        String[][] games = {
            {"r3k2r/8/8/8/8/8/8/R3K2R w KQkq -", "e1", "c1"},
            {"r3k2r/8/8/8/8/8/8/R3K2R b KQkq -", "e8", "g8"},
            {"4k3/8/8/8/4Pp2/8/8/4K3 b - e3", "f4", "e3"},
            {"4k3/8/8/8/4Pp2/8/8/4K3 b - e3", "e8", "d7"},
            {"r3k3/8/8/8/8/8/8/R3K3 w Qq -", "a1", "a8"},
            {"1r2k3/P7/8/8/8/8/8/4K3 w - -", "a7", "b8"}};
        for (int i = 0; i < games.length; i++) {
            load(games[i][0]);
            Piece mover = at(games[i][1]);
            ChessRules.makeMove(mover, ChessRules.parseSquare(games[i][2]), game, tiles, null);
            // Only the promotion row calls promote, after makeMove, to put a queen on b8 before
            // the undo.
            if (i == 5) {
                ChessRules.promote(mover, ChessRules.createPiece(PieceType.QUEEN), game, tiles);
                assertEquals("1Q2k3/8/8/8/8/8/8/4K3 w - -", fen());
            }
            // The turn is passed before the undo, as play does, so undo has to restore the side to
            // move as well.
            game.setWhiteToMove(!game.isWhiteToMove());
            ChessRules.undoMove(game, tiles);
            assertEquals(games[i][0], fen());
        }
        // The mated-side scan of the board page works out the last mover's moves before an undo.
        load("4k3/8/8/8/8/8/4P3/4K3 w - -");
        play("e2", "e4");
        ChessRules.legalMovesWithCheck(at("e4"), tiles, game.getOtherBag(), null, true);
        ChessRules.undoMove(game, tiles);
        assertEquals(" e3 e4 ", moves("e2"));
    }

    @Test
    public void fenRoundTrip() {
        String[] positions = {
            "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq -",
            "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -",
            "rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6",
            "4k2r/8/8/8/8/1r6/8/4K2R b Kk -",
            "8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - -"};
        for (int i = 0; i < positions.length; i++) {
            load(positions[i]);
            assertEquals(positions[i], fen());
        }
    }

    @Test
    public void stateLinkedToTheBoardsTilesWritesTheirRights() {
        // The reply search loads the board's position into a state of its own over the board's
        // tiles, and keys each candidate move by the FEN written from that state.
        load("r3k2r/8/8/8/8/8/8/R3K2R w KQkq -");
        GameState search = new GameState();
        ChessRules.loadFen(search, fen());
        // Links the second state to the pieces on the shared tiles; the king's step from e1 to f1
        // is then made through that state, and its FEN has White's KQ dropped.
        ChessRules.refreshPieceRefs(search, tiles);
        ChessRules.makeMove(at("e1"), ChessRules.parseSquare("f1"), search, tiles, null);
        search.setWhiteToMove(false);
        assertEquals("r3k2r/8/8/8/8/8/8/R4K1R b kq -", ChessRules.positionToFen(search, tiles));
    }

    @Test
    public void notationAndClockText() {
        MoveState move = new MoveState();
        move.setMovedType(PieceType.KNIGHT);
        move.setStartPosition(ChessRules.parseSquare("g1"));
        move.setEndPosition(ChessRules.parseSquare("f3"));
        // A piece move is written with its letter and a minus sign between the squares.
        assertEquals("Ng1\u2212f3", ChessRules.moveToNotation(move));
        move.setMovedType(PieceType.PAWN);
        move.setStartPosition(ChessRules.parseSquare("e7"));
        move.setEndPosition(ChessRules.parseSquare("d8"));
        move.setCapturedPiece(new RookPiece());
        move.setPromotionType(PieceType.QUEEN);
        // A pawn has no letter, a capture puts x between the squares, and the promotion piece
        // follows an equals sign.
        assertEquals("e7xd8=Q", ChessRules.moveToNotation(move));
        // The expectations fit tenths of a second: 37250 is 3725 s, which is 1 h 2 min 5 s, and 9
        // is under one second, written as 0s.
        assertEquals("1h2m5s", ChessRules.formatDuration(37250));
        assertEquals("0s", ChessRules.formatDuration(9));
    }
}
