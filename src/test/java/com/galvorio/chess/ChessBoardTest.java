/*
 * Drives the board page through the test app's finger and checks the FEN the board writes back,
 * where piece sprites are drawn, the game result and the clock text. Each test loads a position
 * with open, then taps or drags between the container views of named squares. The board field is
 * shared across one test's open calls: the first call starts the app and pushes a new page, and
 * later calls reload the position on that same page. The tile and piece helpers look squares up by
 * name in the board's tiles, so they read the position as it stands when they are called.
 */
package com.galvorio.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.caverock.androidsvg.SVGImageView;
import com.galvorio.ui.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The board page on positions set up by FEN, played with taps and drags on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessBoardTest {
    private ChessBoard board;

    /**
     * The first call sets the position before the page is pushed, so the page opens on it. A later
     * call keeps the page, so the new position has to be displayed again and the looper idled for
     * it to show.
     */
    private void open(String fen) {
        if (board == null) {
            TestApp.start();
            board = new ChessBoard();
            board.setPositionText(fen);
            TestApp.open(board);
        } else {
            board.setPositionText(fen);
            board.display();
            TestApp.idle(0.1);
        }
    }

    private Sprite tile(String square) {
        return ChessRules.getTileAt(ChessRules.parseSquare(square), board.getSquares()).getView();
    }

    private View square(String square) {
        return tile(square).getContainer();
    }

    private Piece piece(String square) {
        return ChessRules.getTileAt(ChessRules.parseSquare(square), board.getSquares()).getPiece();
    }

    private void tap(String from, String to) {
        TestApp.tap(square(from));
        TestApp.tap(square(to));
    }

    private void drag(String from, String to) {
        TestApp.drag(square(from), square(to));
    }

    /**
     * Compares drawn sprite positions, not tiles, so it checks where the piece is shown once tap
     * or drag has idled a second for any animation.
     */
    private boolean shownOn(Piece piece, String square) {
        return piece.getView().getPosition().x == tile(square).getPosition().x
            && piece.getView().getPosition().y == tile(square).getPosition().y;
    }

    @Test
    public void takesMovesByTapAndDragAndRefusesIllegalOnes() {
        open("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq -");
        tap("e2", "e4");
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3", board.getFen());
        assertTrue(shownOn(piece("e4"), "e4"));
        drag("g8", "f6");
        assertEquals("rnbqkb1r/pppppppp/5n2/8/4P3/8/PPPP1PPP/RNBQKBNR w KQkq -", board.getFen());
        Piece bishop = piece("f1");
        // Three moves are refused here: f1 to f3 is not a diagonal, d2 to d5 is three squares, and
        // d7 moves a Black pawn on White's turn, so the FEN is unchanged.
        drag("f1", "f3");
        tap("d2", "d5");
        tap("d7", "d5");
        assertEquals("rnbqkb1r/pppppppp/5n2/8/4P3/8/PPPP1PPP/RNBQKBNR w KQkq -", board.getFen());
        // The bishop dropped on a refused square is drawn back on f1.
        assertTrue(shownOn(bishop, "f1"));
        drag("f1", "c4");
        assertEquals("rnbqkb1r/pppppppp/5n2/8/2B1P3/8/PPPP1PPP/RNBQK1NR b KQkq -", board.getFen());
    }

    @Test
    public void castlesBothWaysAndTakesEnPassant() {
        open("r3k2r/pppppppp/8/8/8/8/PPPPPPPP/R3K2R w KQkq -");
        // Queenside castling by taps, so the rook from a1 has to be shown on d1, not only recorded
        // there.
        tap("e1", "c1");
        assertTrue(shownOn(piece("d1"), "d1"));
        drag("e8", "g8");
        // Both castlings use up every right, so the rights field becomes a dash.
        assertEquals("r4rk1/pppppppp/8/8/8/8/PPPPPPPP/2KR3R w - -", board.getFen());
        assertTrue(shownOn(piece("f8"), "f8"));
        // Reuses the same page for an en passant position: e2 to e4 lets the f4 pawn take on e3
        // and removes the e4 pawn, whose sprite must then be hidden.
        open("4k3/8/8/8/5p2/8/4P3/4K3 w - -");
        Piece pawn = piece("e2");
        drag("e2", "e4");
        tap("f4", "e3");
        assertEquals("4k3/8/8/8/8/4p3/8/4K3 w - -", board.getFen());
        assertFalse(pawn.getView().isVisible());
    }

    /**
     * Native graphics mode is needed so that the promotion page's piece image is drawn into real
     * pixels that can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void promotesThroughThePromotionPageInThePawnsColour() {
        open("8/P6k/8/8/8/8/7p/K7 w - -");
        tap("a7", "a8");
        // A light centre (red above 200) means the page offers White's pieces for White's pawn.
        assertTrue(Color.red(pickerColour()) > 200);
        // Picks a knight rather than a queen, so the FEN shows the chosen piece on a8.
        assertTrue(TestApp.click(board.getRootView(), "Knight"));
        assertEquals("N7/7k/8/8/8/8/7p/K7 b - -", board.getFen());
        assertTrue(shownOn(piece("a8"), "a8"));
        // Black's pawn, with White at the bottom: the page offers black pieces.
        tap("h2", "h1");
        assertTrue(Color.red(pickerColour()) < 100);
        assertTrue(TestApp.click(board.getRootView(), "Queen"));
        assertEquals("N7/7k/8/8/8/8/8/K6q w - -", board.getFen());
    }

    /** The colour at the centre of the first piece image on the promotion page (the last page shown on the board). */
    private int pickerColour() {
        // The promotion page is taken as the root's last child; the first SVG image on it is drawn
        // into a bitmap of its laid-out size, and its centre pixel is returned.
        ViewGroup root = (ViewGroup) board.getRootView();
        View image = firstSvg(root.getChildAt(root.getChildCount() - 1));
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        return bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Depth-first and in child order, returning null when no SVG image is found below the view.
     */
    private View firstSvg(View view) {
        if (view instanceof SVGImageView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstSvg(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void reportsMateStalemateAndInsufficientMaterial() {
        // Back-rank mate: the a8 rook checks the g8 king, which its own f7, g7 and h7 pawns box
        // in.
        open("6k1/5ppp/8/8/8/8/8/R5K1 w - -");
        drag("a1", "a8");
        assertEquals(GameStatus.CHECKMATE, board.getGameResult());
        // After mate the king's move is refused, so the FEN still has Black to move.
        drag("g8", "h8");
        assertEquals("R5k1/5ppp/8/8/8/8/8/6K1 b - -", board.getFen());
        // Black's king on h8 has no move and is not in check, because the f7 queen and g6 king
        // cover g8, g7 and h7.
        open("7k/5Q2/6K1/8/8/8/8/8 b - -");
        assertEquals(GameStatus.STALEMATE, board.getGameResult());
        // King and knight against king cannot mate, which the board reports as a tie that ends the
        // game.
        open("8/8/4k3/8/8/3NK3/8/8 w - -");
        assertEquals(GameStatus.TIE, board.getGameResult());
        assertTrue(board.isGameOver());
    }

    @Test
    public void clocksCountForTheSideToMove() {
        open("4k3/8/8/8/8/8/4P3/4K3 w - -");
        // After 3.5 seconds White's clock shows 3s: the fraction of a second is dropped.
        TestApp.idle(3.5);
        assertEquals("3s", board.getComponent("WHITE_CLOCK").getText());
        // Once White has moved, the check is on Black's clock.
        drag("e2", "e4");
        TestApp.idle(2);
        assertEquals("2s", board.getComponent("BLACK_CLOCK").getText());
    }
}
