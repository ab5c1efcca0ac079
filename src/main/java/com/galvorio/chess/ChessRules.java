/*
 * Static chess rules engine and helpers for a board kept as an ArrayList of rows, each an
 * ArrayList of PieceSlot indexed by column, with row 0 written last in FEN. pseudoLegalMoves
 * generates candidate squares per piece type. legalMovesWithCheck replays each candidate on a
 * copied board, keeps those after which attackedSquares for the other colour misses the king, and
 * appends castling squares last. makeMove applies a move to the live board and records it as the
 * GameState's MoveState, which undoMove and promote later read, so they must follow the makeMove
 * they refer to. setContext must store the shared GameTimer before getOptions is called.
 */
package com.galvorio.chess;

import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ColorValue;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.TextStyle;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.Axis;

import java.util.ArrayList;

public class ChessRules {
    /**
     * Shared by every caller; null until setContext runs, and getOptions dereferences it without a
     * check.
     */
    private static GameTimer context;

    /**
     * Builds a fresh piece of the given kind; any value not listed, including null, yields a plain
     * Piece.
     */
    public static Piece createPiece(PieceType kind) {
        return kind == PieceType.PAWN     ? new Pawn()
             : kind == PieceType.ROOK     ? new RookPiece()
             : kind == PieceType.KNIGHT   ? new Knight()
             : kind == PieceType.BISHOP   ? new Bishop()
             : kind == PieceType.QUEEN    ? new QueenPiece()
             : kind == PieceType.KING     ? new King()
             : new Piece();
    }

    /**
     * Board width and height; the isOnBoard bounds and the kingside rook corner in handleCastling
     * and undoMove read it.
     */
    public static int getBoardSize() {
        return 8;
    }

    public static String getBackgroundImageName() {
        return "background.jpg";
    }

    /**
     * One uppercase letter per type, with N for knight; KING and any unlisted value, including
     * null, both give K. parsePieceType reverses this for these six letters.
     */
    public static String pieceToLetter(PieceType kind) {
        return kind == PieceType.PAWN     ? "P"
             : kind == PieceType.ROOK     ? "R"
             : kind == PieceType.KNIGHT   ? "N"
             : kind == PieceType.BISHOP   ? "B"
             : kind == PieceType.QUEEN    ? "Q"
             : "K";
    }

    /**
     * The outer list is indexed by row and each row by column, so (col 4, row 0) reads
     * tiles.get(0).get(4); indexes outside the lists throw from ArrayList.get.
     */
    public static PieceSlot getTileAt(Position pos, ArrayList tiles) {
        ArrayList row = (ArrayList)tiles.get(pos.getRow());
        return (PieceSlot)row.get(pos.getCol());
    }

    /**
     * Case-insensitive, so "n" and "N" both give KNIGHT; any other letter falls back to KING, and
     * a null argument throws on toUpperCase.
     */
    public static PieceType parsePieceType(String letter) {
        String normalized = letter.toUpperCase();
        return "P".equals(normalized) ? PieceType.PAWN
             : "R".equals(normalized) ? PieceType.ROOK
             : "N".equals(normalized) ? PieceType.KNIGHT
             : "B".equals(normalized) ? PieceType.BISHOP
             : "Q".equals(normalized) ? PieceType.QUEEN
             : PieceType.KING;
    }

    /**
     * The Unicode minus sign, placed between squares in moveToNotation for moves without a
     * capture.
     */
    private static String minusSign() {
        return "\u2212";
    }

    /**
     * Reduces a distance vector and a sign combo to the ray they lie on by taking the sign of each
     * axis product. Vector (0,3) with combo (-1,1) gives (0,1), and vector (2,2) with combo (-1,1)
     * gives (-1,1); every distance along one ray maps to the same value, which addDirectionalMove
     * uses as a blocker key.
     */
    private static Position signedProduct(Position a, Position b) {
        Position result = new Position();
        result.setCol(sign(b.getCol() * a.getCol()));
        result.setRow(sign(b.getRow() * a.getRow()));
        return result;
    }

    /**
     * Returns null until setContext has been called.
     */
    public static GameTimer getContext() {
        return context;
    }

    // Formats a duration given in tenths of a second.
    public static String formatDuration(long tenths) {
        // Integer division drops leftover tenths, and zero hours or minutes are omitted while
        // seconds always print. Example: 37265 tenths is 3726 s, so 62 min and 6 s, then 1 h and 2
        // min, giving "1h2m6s"; 0 gives "0s" and 36000 gives "1h0s".
        long totalSeconds = tenths / 10;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        String result = "";
        if (hours > 0) {
            result += ValueUtils.longToString(hours);
            result += "h";
        }
        if (minutes > 0) {
            result += ValueUtils.longToString(minutes);
            result += "m";
        }
        result += ValueUtils.longToString(seconds);
        result += "s";
        return result;
    }

    /**
     * The colour prefix follows isUppercase, so an uppercase piece named "Bishop" becomes
     * "white_bishop.svg"; copyPieceState uses this to retarget a sprite after a piece swap.
     */
    public static String getPieceImageName(Piece piece) {
        String colorPrefix = "";
        if (piece.isUppercase()) {
            colorPrefix += "white_";
        } else {
            colorPrefix += "black_";
        }
        colorPrefix += piece.getName().toLowerCase();
        colorPrefix += ".svg";
        return colorPrefix;
    }

    /**
     * Rights exist only while the king is unmoved. isOffBoard() is true for captured pieces, since
     * makeMove sets it on the victim, so a rook counts only while on the board and unmoved. Rook
     * index 1 yields "K", index 0 yields "Q", swapped when index 0 stands right of the king (a
     * lone kingside rook), and black's letters are lowercased.
     */
    private static String castlingString(Board bag) {
        String result = "";
        if (!bag.getKing().isMoved()) {
            // The get(1) below needs getRooks to hold at least two entries, or it throws.
            ArrayList orderedRooks = bag.getRooks();
            Piece rightRook = (Piece)orderedRooks.get(1);
            if (((Piece)orderedRooks.get(0)).copyPosition().getCol() > bag.getKing().copyPosition().getCol()) {
                // set(0, rightRook) returns the old entry 0, which set(1, ...) then stores, so
                // entries 0 and 1 trade places in the list getRooks returned; rightRook is reread
                // afterwards.
                orderedRooks.set(1, orderedRooks.set(0, rightRook));
                rightRook = (Piece)orderedRooks.get(1);
            }
            // A right is kept only while the rook is neither captured nor moved; the outer check
            // has already ruled out a moved king.
            if (!rightRook.isOffBoard() && !rightRook.isMoved()) {
                result += "K";
            }
            Piece leftRook = (Piece)orderedRooks.get(0);
            if (!leftRook.isOffBoard() && !leftRook.isMoved()) {
                result += "Q";
            }
        }
        // Only this side's letters are produced, so positionToFen concatenates the white and black
        // results to get, for example, "KQkq".
        if (!bag.isWhite()) {
            result = result.toLowerCase();
        }
        return result;
    }

    /**
     * Columns 0 to 6 map to a to g, and every other column, negative ones included, falls to "h".
     * The row is written one-based, so (col 4, row 3) is "e4"; parseSquare reads these names back.
     */
    public static String squareName(Position pos) {
        String result = "";
        if (pos.getCol() == 0) {
            result += "a";
        } else if (pos.getCol() == 1) {
            result += "b";
        } else if (pos.getCol() == 2) {
            result += "c";
        } else if (pos.getCol() == 3) {
            result += "d";
        } else if (pos.getCol() == 4) {
            result += "e";
        } else if (pos.getCol() == 5) {
            result += "f";
        } else if (pos.getCol() == 6) {
            result += "g";
        } else {
            result += "h";
        }
        result += ValueUtils.intToString(pos.getRow() + 1);
        return result;
    }

    /**
     * Writes four space-separated FEN fields: placement, side to move, castling rights and en
     * passant square, with no move counters. Rows run from the highest index down, so the last
     * list row becomes the first rank field.
     */
    public static String positionToFen(GameState state, ArrayList tilesHorizontal) {
        String result = "";
        for (int y = tilesHorizontal.size() - 1; y >= 0; y--) {
            ArrayList row = (ArrayList)tilesHorizontal.get(y);
            int emptyCount = 0;
            for (int x = 0; x < row.size(); x++) {
                PieceSlot cell = (PieceSlot)row.get(x);
                // A row of two empty slots, a king, then five empty slots becomes "2K5"; the
                // counter resets after each piece and is flushed at the row end.
                if (cell.isEmpty()) {
                    emptyCount++;
                } else {
                    if (emptyCount > 0) {
                        result += ValueUtils.intToString(emptyCount);
                    }
                    result += cell.getPiece().getSymbol();
                    emptyCount = 0;
                }
            }
            if (emptyCount > 0) {
                result += ValueUtils.intToString(emptyCount);
            }
            // No slash follows the final row written, which is row 0.
            if (y > 0) {
                result += "/";
            }
        }
        result += " ";
        // isWhiteToMove() true means white to move; loadFen reads the field back the same way.
        if (state.isWhiteToMove()) {
            result += "w";
        } else {
            result += "b";
        }
        result += " ";
        // The white bag's rights are written before the black bag's; "-" appears only when
        // neither side has any.
        String castlePart = castlingString(state.getWhiteBag());
        String rightPart = castlingString(state.getBlackBag());
        if ("".equals(castlePart) && "".equals(rightPart)) {
            result += "-";
        } else {
            result += castlePart;
            result += rightPart;
        }
        result += " ";
        // The en passant square is the one a pawn skipped on the previous double step.
        if (state.getEnPassantSquare() == null) {
            result += "-";
        } else {
            result += squareName(state.getEnPassantSquare());
        }
        return result;
    }

    /**
     * Builds long algebraic notation: the piece letter (omitted for pawns), the start square, x
     * for a capture or a minus sign otherwise, the end square, then =letter on promotion. A knight
     * from g1 to f3 gives "Ng1−f3", and a pawn capturing from e7 to d8 and promoting to a queen
     * gives "e7xd8=Q".
     */
    public static String moveToNotation(MoveState state) {
        String notation = "";
        if (state.getMovedType() != PieceType.PAWN) {
            notation += pieceToLetter(state.getMovedType());
        }
        notation += squareName(state.getStartPosition());
        if (state.isCapture()) {
            notation += "x";
        } else {
            notation += minusSign();
        }
        notation += squareName(state.getEndPosition());
        if (state.isPromotion()) {
            notation += "=";
            notation += pieceToLetter(state.getPromotionType());
        }
        // The en passant suffix needs both a recorded capture and the enPassant flag.
        if (state.isCapture() && state.isEnPassant()) {
            notation += " (en passant)";
        }
        return notation;
    }

    public static String getSelectedUserFileName() {
        return "SelectedUser.txt";
    }

    /**
     * Same scan as containsSquare, but a null list yields false, which lets knight moves pass no
     * blocker list.
     */
    private static boolean containsSquareOrNull(Position pos, ArrayList positions) {
        boolean found = false;
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                Position tile = (Position)positions.get(i);
                if (pos.getCol() == tile.getCol()) {
                    if (pos.getRow() == tile.getRow()) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Squares are compared by column and row values, not by reference, so each result list holds a
     * square at most once even when two rays reach it.
     */
    private static void addIfAbsent(Position pos, ArrayList positions) {
        if (!containsSquare(pos, positions)) {
            positions.add(pos);
        }
    }

    /**
     * Linear scan comparing column and row; a null list throws, unlike containsSquareOrNull.
     */
    public static boolean containsSquare(Position pos, ArrayList positions) {
        boolean found = false;
        for (int i = 0; i < positions.size(); i++) {
            Position tile = (Position)positions.get(i);
            if (pos.getCol() == tile.getCol()) {
                if (pos.getRow() == tile.getRow()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * True only for columns and rows from 0 to getBoardSize() - 1.
     */
    private static boolean isOnBoard(Position pos) {
        return pos.getCol() >= 0 && pos.getRow() >= 0 && pos.getCol() < getBoardSize() && pos.getRow() < getBoardSize();
    }

    /**
     * Returns -1, 0 or 1.
     */
    private static int sign(int value) {
        if (value < 0) {
            return -1;
        } else if (value > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Adds at most one square: the piece's position plus combo times vector on each axis. For a
     * queen on (col 3, row 3), vector (2,2) with combo (1,-1) targets (col 5, row 1). Blocking
     * works by signature, so the caller must visit each ray's squares nearest first.
     */
    private static void addDirectionalMove(ArrayList results, Piece piece, ArrayList tiles, Position vector, Position combo, ArrayList blockers, boolean controlOnly) {
        Position signature = signedProduct(vector, combo);
        // A zero on either combo axis adds nothing, so callers pass only combos with both axes
        // nonzero.
        if (combo.getCol() != 0 && combo.getRow() != 0) {
            // A ray whose signature was recorded at a nearer occupied square is already blocked.
            if (!containsSquareOrNull(signature, blockers)) {
                Position current = piece.copyPosition();
                Position next = new Position();
                next.setCol(current.getCol() + combo.getCol() * vector.getCol());
                next.setRow(current.getRow() + combo.getRow() * vector.getRow());
                if (isOnBoard(next)) {
                    PieceSlot dest = getTileAt(next, tiles);
                    // A slot whose piece is flagged off the board counts as empty.
                    if (dest.isEmpty() || dest.getPiece().isOffBoard()) {
                        addIfAbsent(next, results);
                    } else {
                        // An enemy piece can be captured; in controlOnly mode own pieces are
                        // included too, since attack maps count defended squares.
                        if (controlOnly || dest.getPiece().isUppercase() != piece.isUppercase()) {
                            addIfAbsent(next, results);
                        }
                        // Any occupied square ends the ray, whether or not it was added; knights
                        // pass null and so are never blocked.
                        if (blockers != null) {
                            blockers.add(signature);
                        }
                    }
                }
            }
        }
    }

    /**
     * Of the pairs in -2..2 with both steps nonzero, only those whose squares differ survive.
     * (1,2) passes (1 against 4), while (2,2) and (1,1) fail, leaving the eight L-shaped leaps.
     * Each leap is applied with combo (1,1), so it is the full offset.
     */
    private static void addKnightMoves(ArrayList results, Piece piece, ArrayList tiles, boolean controlOnly) {
        for (int colStep = -2; colStep <= 2; colStep++) {
            for (int rowStep = -2; rowStep <= 2; rowStep++) {
                if (colStep * colStep != rowStep * rowStep && colStep != 0 && rowStep != 0) {
                    Position leap = new Position();
                    leap.setCol(colStep);
                    leap.setRow(rowStep);
                    Position unit = new Position();
                    unit.setCol(1);
                    unit.setRow(1);
                    addDirectionalMove(results, piece, tiles, leap, unit, null, controlOnly);
                }
            }
        }
    }

    /**
     * Direction is +1 row for uppercase pieces and -1 otherwise, so uppercase pawns head toward
     * the rows positionToFen writes first.
     */
    private static void addPawnMoves(ArrayList results, Piece piece, ArrayList tiles, boolean controlOnly, Position passing) {
        int dir = -1;
        if (piece.isUppercase()) {
            dir = 1;
        }
        Position pos = piece.copyPosition();
        // Forward steps are never captures, so control maps skip them.
        if (!controlOnly) {
            Position forward1 = new Position();
            forward1.setCol(pos.getCol());
            forward1.setRow(pos.getRow() + dir * 1);
            if (isOnBoard(forward1)) {
                PieceSlot area1 = getTileAt(forward1, tiles);
                if (area1.isEmpty()) {
                    addIfAbsent(forward1, results);
                }
                // A double step needs an unmoved pawn and both squares ahead empty; the first of
                // them is the same slot the single step checked.
                if (area1.isEmpty() && !piece.isMoved()) {
                    Position forward2 = new Position();
                    forward2.setCol(pos.getCol());
                    forward2.setRow(pos.getRow() + dir * 2);
                    if (isOnBoard(forward2)) {
                        PieceSlot area2 = getTileAt(forward2, tiles);
                        if (area2.isEmpty()) {
                            addIfAbsent(forward2, results);
                        }
                    }
                }
            }
        }
        Position left = new Position();
        left.setCol(pos.getCol() - 1);
        left.setRow(pos.getRow() + dir * 1);
        if (isOnBoard(left)) {
            PieceSlot leftSlot = getTileAt(left, tiles);
            // In controlOnly mode the diagonal always counts; otherwise only an enemy piece there,
            // or its being the en passant square passing, makes it a move.
            boolean leftControl = controlOnly;
            if (!leftControl && !leftSlot.isEmpty() && piece.isUppercase() != leftSlot.getPiece().isUppercase()) {
                leftControl = true;
            }
            if (passing != null && left.getCol() == passing.getCol() && left.getRow() == passing.getRow()) {
                leftControl = true;
            }
            if (leftControl) {
                addIfAbsent(left, results);
            }
        }
        // Mirror of the left diagonal, one column to the right.
        Position right = new Position();
        right.setCol(pos.getCol() + 1);
        right.setRow(pos.getRow() + dir * 1);
        if (isOnBoard(right)) {
            PieceSlot rightSlot = getTileAt(right, tiles);
            boolean rightControl = controlOnly;
            if (!rightControl && !rightSlot.isEmpty() && piece.isUppercase() != rightSlot.getPiece().isUppercase()) {
                rightControl = true;
            }
            if (passing != null && right.getCol() == passing.getCol() && right.getRow() == passing.getRow()) {
                rightControl = true;
            }
            if (rightControl) {
                addIfAbsent(right, results);
            }
        }
    }

    /**
     * controlOnly returns controlled squares instead of moves. Sliders step distances
     * 0..getRange() per axis in ascending order, so each blocker list sees its rays
     * nearest-first.
     */
    private static ArrayList pseudoLegalMoves(Piece piece, ArrayList tiles, boolean controlOnly, Position passing) {
        ArrayList results = new ArrayList();
        if (piece.getPieceType() == PieceType.PAWN) {
            addPawnMoves(results, piece, tiles, controlOnly, passing);
        } else if (piece.getPieceType() == PieceType.KNIGHT) {
            addKnightMoves(results, piece, tiles, controlOnly);
        } else {
            // One blocker list per ray kind, each holding signatures from signedProduct, so a
            // piece found on a ray bars every farther square of that ray.
            ArrayList straightBlockers = new ArrayList();
            ArrayList diagonalBlockers = new ArrayList();
            // i and j are the column and row distances, and u and s their signs. For a bishop at
            // (col 3, row 3), i = j = 2 with u = 1 and s = -1 reaches (col 5, row 1). A piece at
            // (col 4, row 2) would already have been met at i = j = 1, recording signature (1,-1)
            // and blocking it.
            for (int i = 0; i <= piece.getRange(); i++) {
                for (int j = 0; j <= piece.getRange(); j++) {
                    for (int s = -1; s <= 1; s++) {
                        for (int u = -1; u <= 1; u++) {
                            Position vector = new Position();
                            vector.setCol(i);
                            vector.setRow(j);
                            Position combo = new Position();
                            combo.setCol(u);
                            combo.setRow(s);
                            // Straight rays need movesStraight() and exactly one nonzero axis,
                            // e.g. vector (0,3); the column sign of combo then has no effect, so
                            // each straight square is reached twice and addIfAbsent drops the
                            // repeat.
                            if (!piece.movesStraight() || i != 0 && j != 0 || i == j) {
                            } else {
                                addDirectionalMove(results, piece, tiles, vector, combo, straightBlockers, controlOnly);
                            }
                            // Diagonal rays need movesDiagonally() and i equal to j, both nonzero.
                            if (!piece.movesDiagonally() || i == 0 || j == 0 || i != j) {
                            } else {
                                addDirectionalMove(results, piece, tiles, vector, combo, diagonalBlockers, controlOnly);
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Plain legal moves: legalMovesWithCheck with controlOnly false.
     */
    public static ArrayList legalMoves(Piece piece, ArrayList tiles, Board bag, Position passing) {
        return legalMovesWithCheck(piece, tiles, bag, passing, false);
    }

    /**
     * Builds new outer and row lists holding each slot's copy() result in the same row-then-column
     * layout.
     */
    public static ArrayList copyTiles(ArrayList tiles) {
        ArrayList copy = new ArrayList();
        for (int y = 0; y < tiles.size(); y++) {
            ArrayList row = (ArrayList)tiles.get(y);
            ArrayList duplicateRow = new ArrayList();
            for (int x = 0; x < row.size(); x++) {
                duplicateRow.add(((PieceSlot)row.get(x)).copy());
            }
            copy.add(duplicateRow);
        }
        return copy;
    }

    /**
     * Union of the squares controlled by every on-board piece of one colour, taken from
     * pseudoLegalMoves in controlOnly mode. Pawns contribute only diagonals, passing is null so en
     * passant is left out, and castling is never added; each square appears once.
     */
    public static ArrayList attackedSquares(ArrayList tiles, boolean whiteAttacking) {
        ArrayList attacked = new ArrayList();
        for (int y = 0; y < tiles.size(); y++) {
            ArrayList row = (ArrayList)tiles.get(y);
            for (int x = 0; x < row.size(); x++) {
                PieceSlot slot = (PieceSlot)row.get(x);
                if (!slot.isEmpty()) {
                    Piece piece = slot.getPiece();
                    if (!piece.isOffBoard() && piece.isUppercase() == whiteAttacking) {
                        ArrayList moves = pseudoLegalMoves(piece, tiles, true, null);
                        for (int i = 0; i < moves.size(); i++) {
                            addIfAbsent((Position)moves.get(i), attacked);
                        }
                    }
                }
            }
        }
        return attacked;
    }

    /**
     * Each pseudo-legal target is tried on a copy of tiles by moving the real piece object into
     * it, and kept if the other colour's attacked squares miss the king. The piece's position and
     * moved flags are restored after each trial, so it ends as it started. Castling squares are
     * checked separately against the caller's tiles and appended last.
     */
    public static ArrayList legalMovesWithCheck(Piece piece, ArrayList tiles, Board bag, Position passing, boolean controlOnly) {
        ArrayList results = new ArrayList();
        ArrayList pseudoMoves = pseudoLegalMoves(piece, tiles, controlOnly, passing);
        // Saved so each trial can undo the applyMove below.
        Position originalPos = piece.copyPosition();
        boolean wasMoved = piece.isMoved();
        boolean wasPreviouslyMoved = piece.isPreviouslyMoved();
        // The king's square is read once; only a king's own trial replaces it with the target.
        Position kingPos = bag.getKing().copyPosition();
        ArrayList board = copyTiles(tiles);
        for (int i = 0; i < pseudoMoves.size(); i++) {
            Position target = (Position)pseudoMoves.get(i);
            // The piece is back on originalPos at the start of every trial, so this is always its
            // starting square in the copy.
            PieceSlot startCell = ChessRules.getTileAt(piece.copyPosition(), board);
            startCell.clearPiece();
            PieceSlot endCell = ChessRules.getTileAt(target, board);
            Piece capture = endCell.getPiece();
            endCell.setPiece(piece);
            piece.applyMove(target);
            Piece enCaptured = null;
            PieceSlot enCell = null;
            // An en passant trial also lifts the pawn being taken, which sits one row behind the
            // target from the mover's side: row - 1 for an uppercase pawn and row + 1 otherwise.
            if (piece.getPieceType() == PieceType.PAWN && passing != null && target.getCol() == passing.getCol() && target.getRow() == passing.getRow()) {
                Position passingCapturePos = new Position();
                passingCapturePos.setCol(passing.getCol());
                if (piece.isUppercase()) {
                    passingCapturePos.setRow(passing.getRow() - 1);
                } else {
                    passingCapturePos.setRow(passing.getRow() + 1);
                }
                enCell = ChessRules.getTileAt(passingCapturePos, board);
                enCaptured = enCell.getPiece();
                enCell.clearPiece();
            }
            // Attack map of the opposite colour, built on the copy with the trial applied.
            ArrayList danger = attackedSquares(board, !piece.isUppercase());
            Position safeKing = kingPos;
            if (piece.getPieceType() == PieceType.KING) {
                safeKing = target;
            }
            if (!containsSquare(safeKing, danger)) {
                results.add(target);
            }
            // Puts the copy back so the next trial starts from the same board.
            startCell.setPiece(piece);
            // Position is restored before the moved flag, so the saved flag overrides whatever
            // applyMove set; applyMove takes the earlier flag back into previouslyMoved.
            piece.setMoved(wasPreviouslyMoved);
            piece.applyMove(originalPos);
            piece.setMoved(wasMoved);
            endCell.setPiece(capture);
            if (enCell != null) {
                enCell.setPiece(enCaptured);
            }
        }
        // Castling needs an unmoved king not currently attacked, plus an unmoved rook still on the
        // board. King on col 4 with a rook on col 0: dir -1, target col 2, crossed col 3, then col
        // 1 checked. With a rook on col 7 the target is col 6, crossed col 5, and col 7 is the
        // rook itself.
        if (piece.getPieceType() == PieceType.KING) {
            ArrayList danger = attackedSquares(tiles, !piece.isUppercase());
            if (!piece.isMoved() && !containsSquare(piece.copyPosition(), danger)) {
                ArrayList rookChoices = bag.getRooks();
                for (int i = 0; i < rookChoices.size(); i++) {
                    Piece rook = (Piece)rookChoices.get(i);
                    if (rook.isMoved() || rook.isOffBoard()) {
                    } else {
                        // dir points from the king toward this rook.
                        int dir = 1;
                        if (rook.copyPosition().getCol() < piece.copyPosition().getCol()) {
                            dir = -1;
                        }
                        Position target = piece.copyPosition();
                        target.setCol(piece.copyPosition().getCol() + dir * 2);
                        // The king's landing square must be empty and not attacked.
                        if (!ChessRules.getTileAt(target, tiles).isEmpty() || containsSquare(target, danger)) {
                        } else {
                            // Square the king passes over while castling
                            Position between = new Position();
                            between.setRow(target.getRow());
                            between.setCol(target.getCol() + dir * -1 * 1);
                            if (!ChessRules.getTileAt(between, tiles).isEmpty() || containsSquare(between, danger)) {
                            } else {
                                // Past the target on the rook's side (the b-file when queenside)
                                // must be empty too, unless the rook stands there.
                                between.setCol(target.getCol() + dir);
                                if (between.getCol() != rook.copyPosition().getCol() && !ChessRules.getTileAt(between, tiles).isEmpty()) {
                                } else {
                                    addIfAbsent(target, results);
                                }
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Stores the count as decimal text in the same file getUserCount reads.
     */
    public static void saveUserCount(int count) {
        FileUtils.saveFile(getUserCountFileName(), ValueUtils.intToString(count));
    }

    /**
     * Moves position, captured flag, colour and sprite from oldPiece onto newPiece, then puts newPiece in
     * oldPiece's slot and in the current bag. The sprite size is read before the image swap and set
     * again after it.
     */
    public static void copyPieceState(Piece oldPiece, Piece newPiece, GameState state, ArrayList tilesHorizontal) {
        // Position goes first, so the slot looked up below by oldPiece's square is also newPiece's
        // square.
        newPiece.applyMove(oldPiece.copyPosition());
        newPiece.setOffBoard(oldPiece.isOffBoard());
        newPiece.setUppercase(oldPiece.isUppercase());
        // A piece without a sprite hands null on to newPiece.
        Sprite currentView = oldPiece.getView();
        if (currentView != null) {
            Size dims = currentView.getSize();
            currentView.setImage(ChessRules.getPieceImageName(newPiece));
            currentView.setSize(dims);
        }
        newPiece.setView(currentView);
        PieceSlot tile = ChessRules.getTileAt(oldPiece.copyPosition(), tilesHorizontal);
        tile.setPiece(newPiece);
        // The swap lands only in the state's current bag.
        state.getCurrentBag().replacePiece(oldPiece, newPiece);
    }

    private static String getUserCountFileName() {
        return "UserCount.txt";
    }

    /**
     * Records the new type in the move record, then swaps newPiece in for pawn.
     */
    public static void promote(Piece pawn, Piece newPiece, GameState state, ArrayList tilesHorizontal) {
        // Writes into whatever move record the state holds, so this must follow the makeMove of
        // the promoting pawn; undoMove checks isPromotion on that record.
        state.getMoveState().setPromotionType(newPiece.getPieceType());
        ChessRules.copyPieceState(pawn, newPiece, state, tilesHorizontal);
    }

    /**
     * The en passant square on entry is the one left by the previous move.
     */
    private static void handleEnPassant(Piece active, Position target, GameState state, ArrayList tilesH, Trigger action) {
        // A pawn landing on the stored en passant square first moves, through makeMove, onto the
        // square of the pawn it takes, capturing it; the outer makeMove then carries it from there
        // to target.
        if (active.getPieceType() == PieceType.PAWN && state.getEnPassantSquare() != null && target.getCol() == state.getEnPassantSquare().getCol()) {
            if (target.getRow() == state.getEnPassantSquare().getRow()) {
                Position passingPos = new Position();
                passingPos.setCol(state.getEnPassantSquare().getCol());
                // White to move means an uppercase pawn heading up the rows, so the victim is one
                // row below; target (col 3, row 5) puts it at (col 3, row 4).
                if (state.isWhiteToMove()) {
                    passingPos.setRow(state.getEnPassantSquare().getRow() - 1);
                } else {
                    passingPos.setRow(state.getEnPassantSquare().getRow() + 1);
                }
                ChessRules.makeMove(active, passingPos, state, tilesH, action);
            }
        }
        // The square lasts one move; only a fresh double step sets it again below.
        state.setEnPassantSquare(null);
        if (active.getPieceType() == PieceType.PAWN) {
            // Row change of the pawn. A square above 1 means a two-row push, and the skipped
            // square becomes the new en passant square; a pawn from row 6 to row 4 gives stepSize
            // -2 and the square row 5.
            int stepSize = target.getRow() - active.copyPosition().getRow();
            if (stepSize * stepSize > 1) {
                Position passingPos = new Position();
                passingPos.setCol(target.getCol());
                if (stepSize > 0) {
                    passingPos.setRow(target.getRow() - 1);
                } else {
                    passingPos.setRow(target.getRow() + 1);
                }
                state.setEnPassantSquare(passingPos);
                state.getMoveState().setEnPassant(true);
            }
        }
    }

    /**
     * A two-column king step also moves the rook from the corner on that side. The rook lands on
     * the square the king crossed, e.g. king col 4 to 6 sends it to col 5; this nested makeMove
     * replaces the state's move record.
     */
    private static void handleCastling(Piece active, Position target, GameState state, ArrayList tilesH, Trigger action) {
        if (active.getPieceType() == PieceType.KING) {
            int stepSize = target.getCol() - active.copyPosition().getCol();
            // Only a king move of more than one column is castling; single steps pass through.
            if (stepSize * stepSize > 1) {
                Position rookTarget = new Position();
                rookTarget.setRow(target.getRow());
                Position corner = new Position();
                corner.setRow(target.getRow());
                // Kingside: the rook comes from the last column and lands just inside the king's
                // target.
                if (stepSize > 0) {
                    corner.setCol(getBoardSize() - 1);
                    rookTarget.setCol(target.getCol() - 1);
                } else {
                    // Queenside: the rook lands at target column + 1.
                    rookTarget.setCol(target.getCol() + 1);
                }
                Piece rook = ChessRules.getTileAt(corner, tilesH).getPiece();
                // The nested makeMove replaces the state's move record; the outer makeMove
                // reinstalls its own record after this returns.
                ChessRules.makeMove(rook, rookTarget, state, tilesH, action);
                // When a trigger is given, it receives the moved rook as its result and fires.
                if (action != null) {
                    action.setResult(rook);
                    action.fire();
                }
            }
        }
    }

    /**
     * Looks only at pieces still on the board, where isOffBoard() is false.
     */
    private static void refreshPieceRefs(Board bag, ArrayList tilesH) {
        ArrayList pieces = bag.getPieces();
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece)pieces.get(i);
            if (!piece.isOffBoard()) {
                PieceSlot found = ChessRules.getTileAt(piece.copyPosition(), tilesH);
                // An empty square leaves the entry as it is; otherwise the entry becomes the
                // object the board holds on that square.
                if (!found.isEmpty()) {
                    pieces.set(i, found.getPiece());
                }
            }
        }
    }

    /**
     * Refreshes both bags, black first, then white.
     */
    public static void refreshPieceRefs(GameState state, ArrayList tilesH) {
        ChessRules.refreshPieceRefs(state.getBlackBag(), tilesH);
        ChessRules.refreshPieceRefs(state.getWhiteBag(), tilesH);
    }

    // Reverts the move held in the game state's current move record.
    public static void undoMove(GameState state, ArrayList tilesHorizontal) {
        // The side to move flips back before anything else.
        state.setWhiteToMove(!state.isWhiteToMove());
        PieceSlot startTile = ChessRules.getTileAt(state.getMoveState().getStartPosition(), tilesHorizontal);
        PieceSlot endTile = ChessRules.getTileAt(state.getMoveState().getEndPosition(), tilesHorizontal);
        Piece moved = endTile.getPiece();
        Piece restored;
        // A promoted piece is swapped back for a fresh pawn through copyPieceState, which also
        // puts the pawn on the end tile and into the state's current bag.
        if (state.getMoveState().isPromotion()) {
            restored = createPiece(PieceType.PAWN);
            ChessRules.copyPieceState(moved, restored, state, tilesHorizontal);
        } else {
            restored = moved;
        }
        // Read before applyMove, which shifts the flags, and applied last so the piece regains its
        // moved state from before the move.
        boolean previouslyMoved = restored.isPreviouslyMoved();
        restored.applyMove(state.getMoveState().getStartPosition());
        startTile.setPiece(restored);
        endTile.clearPiece();
        // A castling king brings the rook back from the square it crossed to the corner.
        int stepSize = state.getMoveState().getEndPosition().getCol() - state.getMoveState().getStartPosition().getCol();
        if (restored.getPieceType() == PieceType.KING && stepSize * stepSize > 1) {
            Position rookPos = state.getMoveState().getEndPosition();
            rookPos.setCol(rookPos.getCol() - stepSize / 2);
            Position corner = state.getMoveState().getEndPosition();
            corner.setCol(stepSize > 0 ? getBoardSize() - 1 : 0);
            Piece rook = ChessRules.getTileAt(rookPos, tilesHorizontal).getPiece();
            // The rook's moved flag is restored the same way as the king's.
            boolean rookMoved = rook.isPreviouslyMoved();
            rook.applyMove(corner);
            rook.setMoved(rookMoved);
            ChessRules.getTileAt(rookPos, tilesHorizontal).clearPiece();
            ChessRules.getTileAt(corner, tilesHorizontal).setPiece(rook);
        }
        // The en passant square the move found is restored.
        state.setEnPassantSquare(state.getMoveState().getPreviousEnPassant());
        // A captured piece returns to its own square (behind the end square after en passant)
        // with its captured flag cleared and its sprite shown again.
        if (state.getMoveState().isCapture()) {
            Piece captured = state.getMoveState().getCapturedPiece();
            // The captured piece is placed on the square stored in the piece itself rather than on
            // the end square.
            ChessRules.getTileAt(captured.copyPosition(), tilesHorizontal).setPiece(captured);
            captured.setOffBoard(false);
            if (captured.getView() != null) {
                captured.getView().setVisible(true);
            }
        }
        restored.setMoved(previouslyMoved);
    }

    /**
     * The move record is installed before castling and en passant handling, whose nested moves
     * replace it; it is put back afterwards with the pawn taken en passant. The start tile is read
     * only afterwards, from the piece's current position.
     */
    public static void makeMove(Piece piece, Position target, GameState state, ArrayList tilesHorizontal, Trigger action) {
        // The record keeps the start, the end and the en passant square in force before this move,
        // which undoMove restores.
        MoveState newMove = new MoveState();
        newMove.setStartPosition(piece.copyPosition());
        newMove.setEndPosition(target);
        newMove.setPreviousEnPassant(state.getEnPassantSquare());
        state.setMoveState(newMove);
        ChessRules.handleCastling(piece, target, state, tilesHorizontal, action);
        ChessRules.handleEnPassant(piece, target, state, tilesHorizontal, action);
        // Carries over whatever capture the nested record holds, such as the pawn taken en
        // passant.
        newMove.setCapturedPiece(state.getMoveState().getCapturedPiece());
        state.setMoveState(newMove);
        // After an en passant capture the piece already stands on the taken pawn's square, so that
        // is the square cleared.
        PieceSlot prevTile = ChessRules.getTileAt(piece.copyPosition(), tilesHorizontal);
        prevTile.clearPiece();
        PieceSlot dest = ChessRules.getTileAt(target, tilesHorizontal);
        // A normal capture overrides the carried-over one. The victim leaves play only by its flag
        // and stays in its bag, and attack maps skip pieces flagged this way.
        if (!dest.isEmpty()) {
            Piece victim = dest.getPiece();
            newMove.setCapturedPiece(victim);
            victim.setOffBoard(true);
        }
        dest.setPiece(piece);
        piece.applyMove(target);
    }

    /**
     * Needs setContext first, since context is null before it.
     */
    public static OptionSet getOptions() {
        return context.getOptions();
    }

    public static TextStyle getTextAreaStyle() {
        return AppHelper.getAppState().getTheme().getStyle("TEXT_AREA");
    }

    /**
     * Reads a name like "e3" into (col 4, row 2), reversing squareName for files a to h and ranks
     * 1 to 8. An unknown file letter or rank digit leaves that field unset by this method, and
     * input shorter than two characters returns the Position as constructed.
     */
    public static Position parseSquare(String value) {
        Position pos = new Position();
        ArrayList data = ValueUtils.splitChars(value);
        if (data.size() >= 2) {
            if ("a".equals(data.get(0))) {
                pos.setCol(0);
            } else if ("b".equals(data.get(0))) {
                pos.setCol(1);
            } else if ("c".equals(data.get(0))) {
                pos.setCol(2);
            } else if ("d".equals(data.get(0))) {
                pos.setCol(3);
            } else if ("e".equals(data.get(0))) {
                pos.setCol(4);
            } else if ("f".equals(data.get(0))) {
                pos.setCol(5);
            } else if ("g".equals(data.get(0))) {
                pos.setCol(6);
            } else if ("h".equals(data.get(0))) {
                pos.setCol(7);
            }
            if ("12345678".contains((CharSequence)data.get(1))) {
                pos.setRow(ValueUtils.parseInt((String)data.get(1)) - 1);
            }
        }
        return pos;
    }

    /**
     * Resets the state and passes the string to each bag's loadPosition. It then scans the string
     * again, splitting fields on spaces: field 1 sets the side to move and field 3 collects the en
     * passant square. For "... w KQkq e3" the square becomes (col 4, row 2); "-" or an empty field
     * clears it.
     */
    public static void loadFen(GameState state, String value) {
        state.resetState();
        state.getBlackBag().loadPosition(value);
        state.getWhiteBag().loadPosition(value);
        String enPassantField = "";
        ArrayList data = ValueUtils.splitChars(value);
        int segNum = 0;
        for (int i = 0; i < data.size(); i++) {
            String datum = (String)data.get(i);
            if (" ".equals(datum)) {
                segNum++;
                continue;
            }
            if (segNum == 1) {
                // "w" sets whiteToMove, matching positionToFen.
                state.setWhiteToMove("w".equals(datum));
            }
            if (segNum == 3) {
                enPassantField += datum;
            }
        }
        if (enPassantField.length() == 0 || "-".equals(enPassantField)) {
            state.setEnPassantSquare(null);
        } else {
            state.setEnPassantSquare(parseSquare(enPassantField));
        }
    }

    public static void setContext(GameTimer gameState) {
        context = gameState;
    }

    /**
     * A missing file reads as zero users.
     */
    public static int getUserCount() {
        if (FileUtils.fileExists(getUserCountFileName())) {
            return ValueUtils.parseInt(FileUtils.readFile(getUserCountFileName()));
        } else {
            return 0;
        }
    }

    /**
     * Fixed RGBA colours built from float channels in the 0 to 1 range, each with alpha 1.0.
     */
    public static ColorValue getGreyColor() {
        return ColorValue.fromFloats(0.45882353f, 0.49019608f, 0.49803922f, 1.0f);
    }

    public static ColorValue getSalmonColor() {
        return ColorValue.fromFloats(1.0f, 0.43137255f, 0.43137255f, 1.0f);
    }

    public static ColorValue getLightGreyColor() {
        return ColorValue.fromFloats(0.8627451f, 0.8627451f, 0.8627451f, 1.0f);
    }

    public static ColorValue getRedColor() {
        return ColorValue.fromFloats(1.0f, 0.2f, 0.2f, 1.0f);
    }

    public static ColorValue getGreenColor() {
        return ColorValue.fromFloats(0.2f, 1.0f, 0.4f, 1.0f);
    }

    public static ColorValue getBlueColor() {
        return ColorValue.fromFloats(0.2f, 0.4f, 1.0f, 1.0f);
    }

    public static ColorValue getYellowColor() {
        return ColorValue.fromFloats(1.0f, 1.0f, 0.4f, 1.0f);
    }

    /**
     * Words for 1 to 15; any other value, including 0, negatives and 16 or more, gives "zero".
     */
    public static String numberWord(int input) {
        return input == 1 ? "one"
             : input == 2 ? "two"
             : input == 3 ? "three"
             : input == 4 ? "four"
             : input == 5 ? "five"
             : input == 6 ? "six"
             : input == 7 ? "seven"
             : input == 8 ? "eight"
             : input == 9 ? "nine"
             : input == 10 ? "ten"
             : input == 11 ? "eleven"
             : input == 12 ? "twelve"
             : input == 13 ? "thirteen"
             : input == 14 ? "fourteen"
             : input == 15 ? "fifteen"
             : "zero";
    }

    // Reduces a FEN string to the side to move, the placement without row separators
    // and the trailing en passant square, if any.
    public static String stripMoveNumbers(String input) {
        String result = "";
        String format = "";
        ArrayList data = ValueUtils.splitChars(input);
        boolean finished = false;
        int segNum = 0;
        int skipCount = 0;
        for (int i = 0; i < data.size(); i++) {
            if (finished) {
                break;
            }
            String datum = (String)data.get(i);
            if (" ".equals(datum)) {
                if (skipCount > 0) {
                    format += ValueUtils.intToString(skipCount);
                }
                segNum++;
                continue;
            }
            // The first character after the first space, the side to move, goes in front of the
            // packed placement and ends the scan.
            if (segNum == 1) {
                result += datum;
                result += format;
                finished = true;
                continue;
            }
            // Digits add to skipCount and slashes are ignored, so empty runs merge across row
            // boundaries. "8/8/8/8/8/8/8/K6k w - -" packs to "56K6k" and yields "w56K6k".
            if (StringUtils.isDigits(datum)) {
                skipCount += ValueUtils.parseInt(datum);
                continue;
            }
            if (!"/".equals(datum)) {
                if (skipCount > 0) {
                    format += ValueUtils.intToString(skipCount);
                    skipCount = 0;
                }
                format += datum;
            }
        }
        // Assumes the input ends with the en passant field: a final "-" adds nothing; otherwise
        // the last two characters, such as "e3", are appended. An empty input throws here.
        if (((String)data.get(data.size() - 1)).equals("-")) {
            return result;
        } else {
            result += (String)data.get(data.size() - 2);
            result += (String)data.get(data.size() - 1);
            return result;
        }
    }

    /**
     * Lays out the panel vertically in three parts. First comes a row with an icon and a heading
     * between two blank controls, then a styled instruction line. Last is a row with "Retry" text
     * and an icon aligned bottom right between two blanks. The callback is attached to the whole
     * panel through addClickAction.
     */
    public static void buildConnectionError(ButtonPanel panel, Trigger callback) {
        panel.setOrientation(Axis.VERTICAL);
        ButtonPanel row = panel.addLayout(Axis.HORIZONTAL);
        ControlGroup empty = row.addDefaultControl();
        ControlGroup prompt = row.addDefaultControl();
        prompt.setLayoutPending(false);
        prompt.setDirection(Orientation.DIRECTION_HORIZONTAL);
        prompt.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
        prompt.addToggleOnly("danger.svg");
        prompt.addHeadingOnly("Cannot Connect to Server");
        empty = row.addDefaultControl();
        ControlGroup instruction = panel.addDefaultControl();
        instruction.addHeadingOnly("Make sure you are connected to the internet. Otherwise try again in a few minutes.")
                .setStyle(AppHelper.getAppState().getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
        row = panel.addLayout(Axis.HORIZONTAL);
        empty = row.addDefaultControl();
        empty.setLayoutPending(true);
        prompt = row.addDefaultControl();
        prompt.setLayoutPending(false);
        prompt.setDirection(Orientation.DIRECTION_HORIZONTAL);
        prompt.setPlacement(Placement.PLACEMENT_FROM_BOTTOM_RIGHT);
        prompt.addHeadingOnly("Retry");
        prompt.addToggleOnly("update.svg");
        empty = row.addDefaultControl();
        empty.setLayoutPending(true);
        panel.addClickAction(callback);
    }
}
