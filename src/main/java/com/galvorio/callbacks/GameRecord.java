/*
 * Turns one query row into the values a play screen reads: the position FEN, which side is to win,
 * the winner codes and, for exercises and endgames, the preceding move as a MoveState. A caller
 * uses one loader per instance. Each loader sets row and the two kind flags but fills only the
 * fields its table has, so the other fields keep their defaults. The loaders return false only
 * when a stored last move fails parseMoveCode.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.MoveState;
import com.galvorio.chess.PieceType;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.ValueUtils;
import java.util.ArrayList;

/**
 * Holds one puzzle loaded from a course, exercise or endgame row. The loader used sets isCourse and
 * isExercise, which isFreeAccess reads to pick the free column.
 */
public class GameRecord {
/**
 * Kept so that isFreeAccess can read the free column of whichever table the row came from.
 */
private KeyValueStore row;
private boolean isCourse = false;
private boolean isExercise = false;
private boolean isDraw = false;
private String id = "";
private String fen = "";
private String rating = "";
private String winner = "";
private String winnerUpper = "";
private int lastNo = 0;
private String event = "";
private String year = "";
private String classCode = "";
/**
 * Taken from the FEN's last character in a course, the opposite of it in an exercise, and
 * EGM_WINNER in an endgame.
 */
private boolean whiteWins = false;
private String whiteFirst = "";
private String whiteSecond = "";
private String blackFirst = "";
private String blackSecond = "";
private boolean hasLastMove = false;
private MoveState lastMove = null;
private String text = "";

public GameRecord() {
  super();

}

public KeyValueStore getRow() {
  return row;
}

/**
 * Always returns true. The FEN's last character decides the side, e.g. a FEN ending in "w" gives
 * whiteWins true; isDraw is set only by this loader.
 */
public boolean loadCourse(KeyValueStore data) {
  row = data;
  isCourse = true;
  isExercise = false;
  isDraw = "D".equals(row.get("CRS_AIM"));
  id = row.get("CRS_ID");
  fen = row.get("CRS_FEN");

  winner = row.get("CRS_AIM");
  winnerUpper = row.get("CRS_AIM").toUpperCase();
  String side = fen.substring(fen.length() - 1).toUpperCase();
  whiteWins = "W".equals(side);
  text = row.get("CRS_TEXT");
  return true;
}

public boolean isCourse() {
  return isCourse;
}

/**
 * The winning side is the opposite of the FEN's last character, so a FEN ending in "b" gives
 * whiteWins true and winner "W".
 */
public boolean loadExercise(KeyValueStore data) {
  row = data;
  isCourse = false;
  isExercise = true;
  id = data.get("ECM_ID");
  fen = data.get("ECM_FEN");
  String side = fen.substring(fen.length() - 1).toUpperCase();
  whiteWins = !"W".equals(side);
  if (whiteWins) {
    winner = "W";
    winnerUpper = "W";

  } else {
    winner = "B";
    winnerUpper = "B";
  }
  hasLastMove = false;
  // move code: optional piece letter, origin square, separator, destination square, optional promotion piece
  String moveCode = data.get("ECM_MOVE");
  if (!"".equals(moveCode)) {
    lastMove = new MoveState();
    // An uppercase first character names the moved piece and is removed; otherwise the move is a
    // pawn move, and a sixth character names the promotion piece, e.g. "e7-e8Q" promotes to "Q".
    if (StringUtils.isUpperCase(moveCode.charAt(0))) {
      char piece = moveCode.charAt(0);

      lastMove.setMovedType(ChessRules.parsePieceType("" + piece));
      moveCode = moveCode.substring(1);
    } else {
      lastMove.setMovedType(PieceType.PAWN);
      if (moveCode.length() >= 6) {
        String promotion = moveCode.substring(5).substring(0,1);
        lastMove.setPromotionType(ChessRules.parsePieceType(promotion));
      }

    }
    // After any piece letter is removed, characters 0–1 are the origin and 3–4 the destination, so
    // "Nb1-c3" becomes "b1c3" for parseMoveCode.
    String origin = "" + moveCode.substring(0,2);
    String destination = moveCode.substring(3).substring(0,2);
    String move = origin + destination;
    if (ChessPuzzles.parseMoveCode(lastMove,move)) {
      hasLastMove = true;
    } else {
      return false;
    }

  }
  return true;
}

public boolean isExercise() {
  return isExercise;
}

/**
 * Fills the endgame-only fields (rating, last move number, event, year, class and player names)
 * and then parses EGM_LASTMOVE with the same format as exercises.
 */
public boolean loadEndgame(KeyValueStore data) {
  row = data;
  isCourse = false;
  isExercise = false;
  id = data.get("EGM_ID");
  fen = data.get("EGM_FEN");
  rating = data.get("EGM_RATING");

  winner = data.get("EGM_WINNER");
  // winner and winnerUpper come from different columns, EGM_WINNER and EGM_ACTUALWINNER.
  // whiteWins follows EGM_WINNER.
  winnerUpper = data.get("EGM_ACTUALWINNER").toUpperCase();

  lastNo = ValueUtils.parseInt(data.get("EGM_LASTNO"));
  event = data.get("EGM_EVENT");
  year = data.get("EGM_YEAR");
  // When the uppercased class splits on "K" into at least three parts, the code is rebuilt as "K"
  // + part 1 + "k" + part 2 in lowercase; otherwise EGM_CLASS is kept as stored.
  ArrayList<String> parts = StringUtils.splitKeepingInnerEmpty(data.get("EGM_CLASS").toUpperCase(),"K");
  if (parts.size() >= 3) {
    classCode = "";
    classCode += "K";
    classCode += parts.get(1);
    classCode += "k";
    classCode += parts.get(2).toLowerCase();

  } else {
    classCode = data.get("EGM_CLASS");
  }
  whiteWins = "W".equals(data.get("EGM_WINNER").toUpperCase());
  // Player names are split on "!" into a first and a second part; a missing part leaves the field
  // as "".
  ArrayList<String> names = StringUtils.splitKeepingInnerEmpty(data.get("EGM_WHITE"),"!");
  if (names.size() > 0) {
    whiteFirst = names.get(0);

  }
  if (names.size() > 1) {
    whiteSecond = names.get(1);

  }
  names = StringUtils.splitKeepingInnerEmpty(data.get("EGM_BLACK"),"!");
  if (names.size() > 0) {
    blackFirst = names.get(0);

  }
  if (names.size() > 1) {
    blackSecond = names.get(1);

  }
  hasLastMove = false;
  String moveCode = data.get("EGM_LASTMOVE");
  if (!"".equals(moveCode)) {
    lastMove = new MoveState();
    if (StringUtils.isUpperCase(moveCode.charAt(0))) {
      char piece = moveCode.charAt(0);

      lastMove.setMovedType(ChessRules.parsePieceType("" + piece));
      moveCode = moveCode.substring(1);
    } else {
      lastMove.setMovedType(PieceType.PAWN);
      if (moveCode.length() >= 6) {
        String promotion = moveCode.substring(5).substring(0,1);
        lastMove.setPromotionType(ChessRules.parsePieceType(promotion));
      }

    }
    String origin = "" + moveCode.substring(0,2);
    String destination = moveCode.substring(3).substring(0,2);
    String move = origin + destination;
    if (ChessPuzzles.parseMoveCode(lastMove,move)) {
      hasLastMove = true;
    } else {

      return false;
    }

  }
  return true;
}

public boolean isDraw() {
  return isDraw;
}

/**
 * Exercises are always free. A course reads CRS_FREE, and anything else reads EGM_FREE; only "Y"
 * counts as free.
 */
public boolean isFreeAccess() {
  boolean ret = false;
  if (isExercise) {
    ret = true;
  } else if (isCourse) {
    ret = "Y".equals(row.get("CRS_FREE"));
  } else {
    ret = "Y".equals(row.get("EGM_FREE"));
  }
  return ret;
}

public String getId() {
  return id;
}

public String getFen() {
  return fen;
}

public String getRating() {
  return rating;
}

public boolean isWhiteWin() {
  return whiteWins;
}

public boolean hasLastMove() {
  return hasLastMove;
}

public MoveState getLastMove() {
  return lastMove;
}

public int getLastNo() {
  return lastNo;
}

public String getEvent() {
  return event;
}

public String getYear() {
  return year;
}

/**
 * Returns the second name part of the side that whiteWins marks as winning.
 */
public String getMoverName() {
  String ret;
  if (isWhiteWin()) {
    ret = whiteSecond;
  } else {
    ret = blackSecond;
  }
  return ret;
}

public String getWhiteFirst() {
  return whiteFirst;
}

public String getWhiteSecond() {
  return whiteSecond;
}

public String getBlackFirst() {
  return blackFirst;
}

public String getBlackSecond() {
  return blackSecond;
}

public String getWinner() {
  return winner;
}

public String getWinnerUpper() {
  return winnerUpper;
}

/**
 * The text is prefixed with two newlines. Only loadCourse sets text, so other rows return just the
 * two newlines.
 */
public String getText() {
  String ret = "";
  ret += StringUtils.newline();
  ret += StringUtils.newline();
  ret += text;
  return ret;
}
}
