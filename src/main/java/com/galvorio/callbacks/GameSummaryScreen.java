/*
 * Builds a read-only summary page for a finished game. The page reads values passed in through
 * setters, so game, gameState, gameResult and playerWon must be set before the page is built.
 * onBuild adds a title, a result caption and, for games that are not courses, difficulty and mode
 * lines. It then adds a four-column move table, a score line and a Close button wired through
 * CloseTask. In the table a fastest move scores +2, a retry success +1, a drawing or losing move
 * -2 and any other move 0.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameStatus;
import com.galvorio.chess.OptionSet;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AnimationType;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Heading;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.TextStyle;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.Axis;

public class GameSummaryScreen extends Page {
   /**
    * Supplies every count and the score shown, and is read throughout onBuild, so it must not be
    * null.
    */
   private ScoreTracker gameState;
   private GameRecord game;
   private GameStatus gameResult;
   private boolean playerWon;

   /**
    * The maximum shown is two points per move, which matches the +2 for a fastest move. For
    * example, a score of 14 over 10 moves reads "Score: 14 / 20 = " followed by getPercentage,
    * which this page shows as given.
    */
   private void addScoreLine() {
      ControlGroup animator = this.addDefaultControl();
      String text = "";
      text = text + "Score: ";
      text = text + ValueUtils.intToString(this.gameState.getScore());
      text = text + " / ";
      text = text + ValueUtils.intToString(this.gameState.getTotalMoves() * 2);
      text = text + " = ";
      text = text + ValueUtils.intToString(this.gameState.getPercentage());
      text = text + "%";
      Heading label = animator.addHeadingOnly(text);
      TextStyle style = this.getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");
      label.setStyle(style);
   }

   /**
    * Each of the four columns (label, value, count, points) is its own vertical group, so every
    * row must go into all four in the same order for the rows to line up. The retry row is added
    * to each column under the same getRetrySuccesses() > 0 test, and changing that test in only
    * one place misaligns the table.
    */
   private void addMoveTable() {
      OptionSet cfg = ChessRules.getContext().getOptions();
      TextStyle instructionStyle = this.getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");
      ButtonPanel gridPanel = this.addLayout(Axis.HORIZONTAL);
      // Moves that scored neither a hit nor a penalty
      int unscoredMoves = this.gameState.getTotalMoves() - (this.gameState.getFastMoves() + this.gameState.getRetrySuccesses() + this.gameState.getDrawingMoves() + this.gameState.getLosingMoves());
      ControlGroup column = gridPanel.addDefaultControl();
      Heading header = column.addHeadingOnly("Move");
      header.setStyle(instructionStyle);
      header.setColour(cfg.getBaseColor());
      column.addHeadingOnly("Fastest").setStyle(instructionStyle);
      if (this.gameState.getRetrySuccesses() > 0) {
         column.addHeadingOnly("Fastest (retry)").setStyle(instructionStyle);
      }

      column.addHeadingOnly("Non-Fastest").setStyle(instructionStyle);
      column.addHeadingOnly("Lose/Draw").setStyle(instructionStyle);
      ControlGroup valueColumn = gridPanel.addDefaultControl();
      Heading valueHeader = valueColumn.addHeadingOnly("Value");
      valueHeader.setStyle(instructionStyle);
      valueHeader.setColour(cfg.getBaseColor());
      valueColumn.addHeadingOnly("+2").setStyle(instructionStyle);
      if (this.gameState.getRetrySuccesses() > 0) {
         valueColumn.addHeadingOnly("+1").setStyle(instructionStyle);
      }

      valueColumn.addHeadingOnly("+0").setStyle(instructionStyle);
      valueColumn.addHeadingOnly("-2").setStyle(instructionStyle);
      ControlGroup countColumn = gridPanel.addDefaultControl();
      Heading countHeader = countColumn.addHeadingOnly("Count");
      countHeader.setStyle(instructionStyle);
      countHeader.setColour(cfg.getBaseColor());
      countColumn.addHeadingOnly(ValueUtils.intToString(this.gameState.getFastMoves())).setStyle(instructionStyle);
      if (this.gameState.getRetrySuccesses() > 0) {
         countColumn.addHeadingOnly(ValueUtils.intToString(this.gameState.getRetrySuccesses())).setStyle(instructionStyle);
      }

      countColumn.addHeadingOnly(ValueUtils.intToString(unscoredMoves)).setStyle(instructionStyle);
      // Drawing and losing moves share one row, so their counts are summed here.
      countColumn.addHeadingOnly(ValueUtils.intToString(this.gameState.getDrawingMoves() + this.gameState.getLosingMoves())).setStyle(instructionStyle);
      ControlGroup pointsColumn = gridPanel.addDefaultControl();
      Heading pointsHeader = pointsColumn.addHeadingOnly("Points");
      pointsHeader.setStyle(instructionStyle);
      pointsHeader.setColour(cfg.getBaseColor());
      pointsColumn.addHeadingOnly(ValueUtils.intToString(this.gameState.getFastMoves() * 2)).setStyle(instructionStyle);
      if (this.gameState.getRetrySuccesses() > 0) {
         // Each retry success is worth one point.
         pointsColumn.addHeadingOnly(ValueUtils.intToString(this.gameState.getRetrySuccesses() * 1)).setStyle(instructionStyle);
      }

      pointsColumn.addHeadingOnly("0").setStyle(instructionStyle);
      // The shared drawing and losing row scores -2 each, so counts of 1 and 1 give -4.
      pointsColumn.addHeadingOnly(ValueUtils.intToString((this.gameState.getDrawingMoves() + this.gameState.getLosingMoves()) * -2)).setStyle(instructionStyle);
   }

   private void addCloseButton() {
      ControlGroup animator = this.addDefaultControl();
      animator.setAnimation(AnimationType.ANIMATION_NONE);
      animator.setDirection(Orientation.DIRECTION_HORIZONTAL);
      animator.setPlacement(Placement.PLACEMENT_EVEN);
      animator.setLayoutPending(false);
      animator.addInputOnly("Close").addClickAction(this.createAction(new ActionWrapper(new CloseTask(this))));
   }

   @Override
   protected void onBuild() {
      OptionSet cfg = ChessRules.getContext().getOptions();
      this.setBackgroundImage(ChessRules.getBackgroundImageName());
      TextStyle instructionStyle = this.getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");
      Heading title = this.addDefaultControl().addHeadingOnly("Game Details");
      title.setColour(cfg.getBaseColor());
      ControlGroup infoPanel = this.addDefaultControl();
      infoPanel.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
      infoPanel.setLayoutPending(false);
      String captionPrefix = "";
      captionPrefix = captionPrefix + "Result: ";
      String result;
      // STALEMATE and TIE are checked before playerWon, so those results read Stalemate or Draw
      // whatever playerWon holds.
      if (this.gameResult == GameStatus.STALEMATE) {
         result = captionPrefix + "Stalemate";
      } else if (this.gameResult == GameStatus.TIE) {
         result = captionPrefix + "Draw";
      } else if (this.playerWon) {
         result = captionPrefix + "Won";
      } else {
         result = captionPrefix + "Lost";
      }

      Heading resultHeading = infoPanel.addHeadingOnly(result);
      resultHeading.setStyle(instructionStyle);
      // Difficulty and game mode appear only for games that are not courses.
      if (!this.game.isCourse()) {
         String labelText = "";
         labelText = labelText + "Difficulty: ";
         labelText = labelText + ChessPuzzles.difficultyName(this.game.getRating());
         Heading difficultyLabel = infoPanel.addHeadingOnly(labelText);
         difficultyLabel.setStyle(instructionStyle);
      }

      // Uses the same isCourse test as the difficulty line, so a course game shows neither line.
      if (!this.game.isCourse()) {
         String prefix = "";
         prefix = prefix + "Game Mode: ";
         Heading modeInfo = infoPanel.addHeadingOnly(prefix + ChessPuzzles.getApp().getOptions().getModeName());
         modeInfo.setStyle(instructionStyle);
      }

      // addCloseButton runs last and replaces the placement and direction set on the default animator
      // earlier in this method.
      this.addMoveTable();
      this.addScoreLine();
      this.addCloseButton();
   }

   public void setGame(GameRecord game) {
      this.game = game;
   }

   public void setGameState(ScoreTracker gameState) {
      this.gameState = gameState;
   }

   public void setGameResult(GameStatus result) {
      this.gameResult = result;
   }

   /**
    * The only effect is closing the page; the button argument is ignored.
    */
   public void onClose(ButtonControl caller) {
      this.close();
   }

   public void setPlayerWon(boolean playerWon) {
      this.playerWon = playerWon;
   }
}
