package com.galvorio.callbacks;

import java.util.ArrayList;
import com.galvorio.chess.ChessRules;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceType;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Anchor;
import com.galvorio.ui.AnimationSettings;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.Box;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.ControlType;
import com.galvorio.ui.FieldType;
import com.galvorio.ui.FieldValidator;
import com.galvorio.ui.Heading;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Point2;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.TableControl;
import com.galvorio.ui.TextFieldComponent;
import com.galvorio.ui.TextStyle;
import com.galvorio.ui.Theme;
import com.galvorio.ui.TouchState;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.WebUtils;
import com.galvorio.ui.Widget;
import com.galvorio.ui.Axis;

/**
 * A self-service game browser.
 * <p/>
 * 
 * @see PlayScreen
 */
public class GameBrowser extends Page
{
   /**
    * The game list.
    */
   private TableControl gameList;

   /**
    * The currently-visible selected games.
    */
   private QueryResult gameResults;

   /**
    * Flag for whether the filter panel is open.
    */
   private boolean filterOpen;

   /**
    * Flag for whether the game mode panel is open.
    */
   private boolean gameModeOpen;

   /**
    * The last point that we dragged to.
    */
   private Point2 lastDragPoint;

   /**
    * The origin that we are attempting a drag from.
    */
   private Point2 dragOrigin;

   /**
    * The ID of the game query.
    */
   private int queryId;

   /**
    * Counts the occurrences of a token in a list.
    * 
    * @param token
    *           the token to count instances of
    * @param haystack
    *           the list to search
    * @return the number of instances in the given list
    */
   private int countOccurrences(String token, ArrayList haystack)
   {
      int result;
      int counter;

      result = 0;
      for (counter = 0; counter < haystack.size(); counter++)
      {
         // token must not be null; null elements in the list simply never match.
         if (token.equals(haystack.get(counter)))
         {
            result++;
         }
      }

      return result;
   }

   /**
    * Builds an sql expression for the given filter.
    * 
    * @param definition
    *           the definition to parse
    * @param isWhite
    *           true if white
    * @param isExclusive
    *           whether to build an exclusive query - otherwise inclusive
    * @return the SQL clause
    */
   private String buildSqlClause(String definition, boolean isWhite, boolean isExclusive)
   {
      String clause;
      String letter;

      ArrayList list;
      ArrayList unique;

      int counter;

      // A null definition yields an empty string, so that side adds no condition. Every clause
      // starts with "and" and relies on the "where 1 = 1" written by queryGames.
      clause = "";
      if (definition != null)
      {
         list = ValueUtils.splitChars(definition);

         // Uniquify the list.
         unique = new ArrayList();
         for (counter = 0; counter < list.size(); counter++)
         {
            letter = (String) list.get(counter);
            if (!unique.contains(letter))
            {
               unique.add(letter);
            }
         }

         // Adds one condition per distinct piece letter. An inclusive condition requires at least
         // as many of that piece as the letter occurs; an exclusive one requires none. Example:
         // white inclusive letters P, P, N give "and EGM_HP >= 2 and EGM_HN >= 1 ", and black
         // exclusive R gives "and EGM_CR = 0 ".
         for (counter = 0; counter < unique.size(); counter++)
         {
            letter = (String) unique.get(counter);
            clause = clause + "and EGM_" + (isWhite ? "H" : "C") + letter + " ";
            // Occurrences are counted in the full list, not the deduplicated one.
            clause = clause + (isExclusive ? "= 0" : ">= " + ValueUtils.intToString(countOccurrences(letter, list))) + " ";
         }
      }
      return clause;
   }

   /**
    * Places the filter pieces on their tiles.
    * 
    * @param pieces
    *           the pieces to build
    * @param size
    *           the piece size
    * @param isWhite
    *           whether this is white
    * @param isExclusion
    *           whether this is an exclusion
    */
   private void addFilterTiles(String pieces, Size size, boolean isWhite, boolean isExclusion)
   {
      Sprite sprite;
      ArrayList parts;
      PieceType type;
      Piece piece;

      String part;

      int tileNo;
      int counter;

      // Rebuilds the draggable pieces from a stored filter string. A null string means nothing is
      // stored for that side and kind, so nothing is drawn.
      if (pieces != null)
      {
         parts = ValueUtils.splitChars(pieces);
         tileNo = isExclusion ? 2 : 0;

         for (counter = 0; counter < parts.size(); counter++)
         {
            part = (String) parts.get(counter);
            type = ChessRules.parsePieceType(part);

            // Kings get no sprite and use up no tile number.
            if (type != PieceType.KING)
            {
               tileNo++;
               piece = ChessRules.createPiece(type);

               piece.setUppercase(isWhite);
               sprite = ((ControlGroup) getContainer("PIECE_FILTER_FREE")).addToggle(ChessRules.getPieceImageName(piece), part);
               sprite.setSize(size);
               sprite.setPosition(getComponent("TILE_" + (isWhite ? "W" : "B") + ValueUtils.intToString(tileNo)).getPosition());

               setDragHandlers(sprite);
            }
         }
      }
   }

   /**
    * Adds the liked icon if the user liked the game.
    * 
    * @param row
    *           the row to add to
    * @param data
    *           the data to extract
    */
   private void addLikedIcon(ButtonPanel row, KeyValueStore data)
   {
      // Show the liked icon zone.
      if ("Y".equals(data.get("USG_LIKED")))
      {
         Sprite icon;
         Size textSize;

         icon = row.addDefaultControl().addToggleOnly("like_filled.svg");
         textSize = getTheme().getTextSize();
         icon.setSize(new Size(textSize.width / 2.0f, textSize.height / 2.0f));
      }
   }

   /**
    * Adds the game information to the given toolbox.
    * 
    * @param column
    *           the column to add to
    * @param data
    *           the data to extract
    * @param alignRight
    *           true to place the liked icon before the information
    */
   private void addGameInfo(ButtonPanel column, KeyValueStore data, boolean alignRight)
   {
      ControlGroup panel;
      ControlGroup labels;
      ControlGroup values;
      TextStyle captionStyle;
      TextStyle titleStyle;
      ButtonPanel row;
      String count;
      String score;
      String time;
      boolean played;

      titleStyle = getApp().getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");
      captionStyle = getApp().getTheme().getStyle("CAPTION");

      row = column.addLayout(Axis.HORIZONTAL);
      // When alignRight is true the liked icon comes before the information in the row; otherwise
      // it is added after it at the end of this method.
      if (alignRight)
      {
         addLikedIcon(row, data);
      }

      // Add the rating and ID.
      labels = row.addDefaultControl();
      labels.setLayoutPending(true);
      values = row.addDefaultControl();
      values.setLayoutPending(true);
      labels.addHeadingOnly("Game No").setStyle(titleStyle);
      // Rating and ID are joined with no separator; for example, rating "3" and ID "125" show as
      // "3125".
      values.addHeadingOnly("" + data.get("EGM_RATING") + data.get("EGM_ID")).setStyle(captionStyle);

      // Add the play as field.
      labels.addHeadingOnly("Play As").setStyle(titleStyle);
      // The upper-cased winner decides the colour shown: W gives White, and anything else gives
      // Black.
      if ("W".equals(data.get("EGM_WINNER").toUpperCase()))
      {
         values.addHeadingOnly("White").setStyle(captionStyle);
      }
      else
      {
         values.addHeadingOnly("Black").setStyle(captionStyle);
      }

      // Add a collapsed group below the row.
      panel = column.addDefaultControl();
      panel.setLayoutPending(false);
      panel.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);

      // Played needs a matching USER_GAMES row (non-empty USG_GAME_ID) and a count other than "0";
      // otherwise Plays shows 0.
      played = !"".equals(data.get("USG_GAME_ID")) && !"0".equals(data.get("USG_COUNT"));
      count = played ? "" + data.get("USG_COUNT") : "" + "0";

      labels.addHeadingOnly("Plays").setStyle(titleStyle);
      values.addHeadingOnly(count).setStyle(captionStyle);

      // Show the user tracking for games that have been already played.
      if (played)
      {
         // Score and time are stored per game mode and read with the current mode code. Changing
         // the mode changes what is shown here without a new query.
         score = data.get("USG_SCORE_" + "" + ChessPuzzles.getApp().getOptions().getModeCode());
         time = data.get("USG_TIME_" + "" + ChessPuzzles.getApp().getOptions().getModeCode());
         // The score block is shown when either value is non-zero. Time is parsed as a long and
         // formatted as a duration.
         if (!"0".equals(score) || !"0".equals(time))
         {
            column.addDefaultControl().setLayoutPending(true);
            panel = column.addDefaultControl();
            panel.addHeadingOnly("Score (" + ChessPuzzles.getApp().getOptions().getModeName() + ")").setStyle(titleStyle);
            panel.addHeadingOnly(score + "% in " + ChessRules.formatDuration(ValueUtils.parseLong(time))).setStyle(captionStyle);
            column.addDefaultControl().setLayoutPending(true);
         }
      }

      // Show the liked icon zone.
      if (!alignRight)
      {
         addLikedIcon(row, data);
      }
   }

   /**
    * Adds the specified piece.
    * 
    * @param type
    *           the type to add
    * @param pieceSize
    *           the piece size
    * @param position
    *           the position to draw the piece at
    * @param palette
    *           the palette group
    * @param freePieces
    *           the control group holding the draggable pieces
    */
   private void addPiece(PieceType type, Size pieceSize, Point2 position, ControlGroup palette, ControlGroup freePieces)
   {
      Sprite sprite;
      Piece piece;

      piece = ChessRules.createPiece(type);
      // Each piece type gets two sprites at the same spot. The draggable one goes in freePieces
      // (PIECE_FILTER_FREE) and the static one in palette (PIECE_FILTER). The static copy stays
      // on the palette, and onDrop uses it as the piece's home position.
      sprite = freePieces.addToggle(ChessRules.getPieceImageName(piece), ChessRules.pieceToLetter(type));
      sprite.setSize(pieceSize);
      sprite.setPosition(position);

      setDragHandlers(sprite);

      sprite = palette.addToggle(ChessRules.getPieceImageName(piece), ChessRules.pieceToLetter(type));
      sprite.setSize(pieceSize);
      sprite.setPosition(position);
   }

   /**
    * Opens the selected game.
    * 
    * @param game
    *           the game to open
    */
   private void openGame(GameRecord game)
   {
      PlayScreen childScreen;

      childScreen = new PlayScreen();
      childScreen.setConfig(game);

      ChessPuzzles.getApp().pushScreen(childScreen);
   }

   /**
    * Adds the padlock notice for games that are not available in the lite
    * version.
    * 
    * @param data
    *           the game data
    * @param column
    *           the column to add to
    */
   private void addLockedNotice(KeyValueStore data, ButtonPanel column)
   {
      ControlGroup panel;
      Heading caption;

      // Shown only when isSoundEnabled() is true and EGM_FREE is not "Y".
      if (ChessPuzzles.getApp().getOptions().isSoundEnabled() && !"Y".equals(data.get("EGM_FREE")))
      {
         panel = column.addDefaultControl();
         panel.setDirection(Orientation.DIRECTION_HORIZONTAL);
         panel.addToggleOnly("lock.svg").setSize(getTheme().getTextSize());
         caption = panel.addHeadingOnly("Full Version Only");
         caption.setStyle(getTheme().getStyle("CAPTION"));
         caption.setColour(ChessPuzzles.getHighlightColor());

         panel.addClickAction(createAction(new ActionWrapper(new FullVersionNoticeAction(this))));
      }
   }

   /**
    * Shows a message that no games match the current filter.
    * 
    * @param liteOnly
    *           true if only the lite version games are meant
    */
   private void showNoGamesMessage(boolean liteOnly)
   {
      ControlGroup panel;

      panel = gameList.addLayout(Axis.HORIZONTAL).addDefaultControl();
      panel.addHeadingOnly("There are no " + (liteOnly ? "lite version " : "") + "games for the current filter (" + describeFilter() + "). Try changing it.").setColour(ChessRules.getSalmonColor());
   }

   /**
    * Determines whether the piece can be placed on the given tile.
    * 
    * @param piece
    *           the piece to check
    * @param tile
    *           the tile or other widget
    * @return true if it can be placed
    */
   private boolean isPlaceable(Sprite piece, Widget tile)
   {
      boolean result;
      Point2 point;
      ControlGroup group;
      Widget control;
      ArrayList list;
      int counter;

      result = false;
      point = piece.getScreenPosition();

      // Only TILE-labelled children can take a piece, and the test point is the piece's screen
      // position. A tile refuses the piece if any other free piece already lies inside it, so each
      // tile holds at most one piece.
      if (StringUtils.contains("TILE", tile.getLabel()))
      {
         if (AppHelper.isPointInBounds(point, tile))
         {
            group = (ControlGroup) getContainer("PIECE_FILTER_FREE");
            list = group.getChildren();
            result = true;
            for (counter = 0; counter < list.size(); counter++)
            {
               control = (Widget) list.get(counter);
               if (control != piece)
               {
                  if (AppHelper.isPointInBounds(control.getScreenPosition(), tile))
                  {
                     result = false;
                     break;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Compares two strings, allowing for nulls.
    * 
    * @param a
    *           the first value
    * @param b
    *           the second value
    * @return true if the two values are the same
    */
   private boolean equalsNullSafe(String a, String b)
   {
      boolean result;

      // Reference equality also covers two nulls, which count as equal.
      if (a == b)
      {
         result = true;
      }
      else if (a == null || b == null)
      {
         result = false;
      }
      else
      {
         result = a.equals(b);
      }
      return result;
   }

   /**
    * Sets the drag handlers for the given sprite.
    * 
    * @param sprite
    *           the sprite to set up
    */
   private void setDragHandlers(Sprite sprite)
   {
      sprite.addDragAction(createAction(new ActionWrapper(new DragAction(this))));
      sprite.addReleaseAction(createAction(new ActionWrapper(new DropAction(this))));
      sprite.setFallbackAction(createAction(new ActionWrapper(new PieceChangedAction(this))));
   }

   /**
    * Finds the palette piece with the same label as the given piece.
    * 
    * @param currentSprite
    *           the sprite to test
    * @return the matching palette piece, or null if there is none
    */
   private Sprite findPaletteCopy(Sprite currentSprite)
   {
      // Only PIECE_FILTER is searched. It holds the tiles, captions and static palette copies,
      // while every draggable piece sits in PIECE_FILTER_FREE. The match is therefore the static
      // copy with the same piece letter, or null.
      Widget currentControl;
      Sprite result;
      ControlGroup group;
      ArrayList list;
      int x;

      result = null;
      group = (ControlGroup) getContainer("PIECE_FILTER");
      list = group.getChildren();

      for (x = 0; x < list.size(); x++)
      {
         currentControl = (Widget) list.get(x);
         if (currentControl != currentSprite)
         {
            if (currentControl.getLabel().equals(currentSprite.getLabel()))
            {
               result = (Sprite) currentControl;
               break;
            }
         }
      }

      return result;
   }

   /**
    * Updates the mode title.
    * 
    * @param force
    *           true to force a refresh
    */
   private void updateModeTitle(boolean force)
   {
      Widget modeTitle;

      modeTitle = getComponent("MODE_TITLE_DESC");
      modeTitle.setText(ChessPuzzles.getApp().getOptions().getModeName());

      if (gameModeOpen)
      {
         // The mode panel is refreshed only while it is open; force also shows the page again.
         getContainer("GAME_MODE_LAYOUT").refreshIfReady();
         if (force)
         {
            super.show();
         }
      }
   }

   /**
    * Spacer.
    * 
    * @param panel
    *           the panel to add to
    */
   private void addSpacer(ButtonPanel panel)
   {
      Size size;
      ControlGroup group;

      size = new Size(Theme.getUnit(), Theme.getUnit());
      group = panel.addDefaultControl();
      group.setSpacing(0);
      group.addSpacer().setSize(size);
   }

   /**
    * Adds the filter controls.
    * 
    * @param filterPanel
    *           the panel to add to
    */
   private void addFilterControls(ButtonPanel filterPanel)
   {
      Box box;
      TextFieldComponent gameNoField;
      ControlGroup panel;
      FieldValidator validator;
      int counter;

      ArrayList list;

      panel = filterPanel.addDefaultControl();
      panel.setAlignment(Anchor.TOP_LEFT);

      box = panel.addBox();
      box.setLabel("Difficulty");
      list = ChessPuzzles.getApp().getOptions().listDifficulties();
      for (counter = 0; counter < list.size(); counter++)
      {
         box.addOption((String) list.get(counter));
      }
      box.setText(ChessPuzzles.getApp().getOptions().getDifficultyName());
      box.addFinishAction(createAction(new ActionWrapper(new DifficultyChangedAction(this))));

      box = panel.addBox();
      box.setLabel("Played");

      list = ChessPuzzles.getApp().getOptions().listPlayedStatuses();
      for (counter = 0; counter < list.size(); counter++)
      {
         box.addOption((String) list.get(counter));
      }
      box.setText(ChessPuzzles.getApp().getOptions().getPlayedStatus());
      box.addFinishAction(createAction(new ActionWrapper(new PlayedChangedAction(this))));

      gameNoField = panel.addTextFieldOnly();
      gameNoField.setText(ChessPuzzles.getApp().getOptions().getGameNo());
      gameNoField.setCaption("Game No");
      validator = new FieldValidator();
      validator.setType(FieldType.INTEGER);
      gameNoField.setValidator(validator);
      gameNoField.addFinishAction(createAction(new ActionWrapper(new GameNoChangedAction(this))));
   }

   /**
    * Builds the piece palettes.
    * 
    * @param panel
    *           the panel to add to
    */
   private void addPieceFilterPalette(ButtonPanel panel)
   {
      ControlGroup palette;
      ControlGroup freePieces;

      Heading caption;
      Sprite tile;

      Point2 point;
      Size tileSize;
      Size pieceSize;

      float xpos;
      float ypos;

      // These are the pieces that the user is allowed to use.
      // Over here, we use the drag methods in order to determine which pieces
      // belong.
      tileSize = getTheme().getTextSize();
      // Pieces are one unit smaller than tiles in each direction so they fit inside one. Every
      // position here is a centre: the left edge plus half the size. Example: with a unit of 8 and
      // a tile width of 40, TILE_W1 is centred at x 28 and TILE_W2 at 76.
      pieceSize = new Size(tileSize.width - Theme.getUnit(), tileSize.height - Theme.getUnit());

      xpos = Theme.getUnit();
      ypos = Theme.getUnit();

      palette = panel.addStandardControl("PIECE_FILTER");
      palette.setPlacement(Placement.PLACEMENT_NONE);

      freePieces = panel.addControl(ControlType.DUMMY, "PIECE_FILTER_FREE");

      caption = palette.addHeadingOnly("Pieces - drag to tiles (");
      caption.setStyle(getTheme().getStyle("CAPTION"));
      caption.setPosition(new Point2(xpos + (caption.getSize().width / 2.0f), ypos + (caption.getSize().height / 2.0f)));
      xpos += caption.getSize().width;

      caption = palette.addHeadingOnly("Include");
      caption.setStyle(getTheme().getStyle("CAPTION"));
      caption.setColour(ChessRules.getGreenColor());
      caption.setPosition(new Point2(xpos + (caption.getSize().width / 2.0f), ypos + (caption.getSize().height / 2.0f)));
      xpos += caption.getSize().width;

      caption = palette.addHeadingOnly(", ");
      caption.setStyle(getTheme().getStyle("CAPTION"));
      caption.setPosition(new Point2(xpos + (caption.getSize().width / 2.0f), ypos + (caption.getSize().height / 2.0f)));
      xpos += caption.getSize().width;

      caption = palette.addHeadingOnly("Omit");
      caption.setStyle(getTheme().getStyle("CAPTION"));
      caption.setColour(ChessRules.getRedColor());
      caption.setPosition(new Point2(xpos + (caption.getSize().width / 2.0f), ypos + (caption.getSize().height / 2.0f)));
      xpos += caption.getSize().width;

      caption = palette.addHeadingOnly(")");
      caption.setStyle(getTheme().getStyle("CAPTION"));
      caption.setPosition(new Point2(xpos + (caption.getSize().width / 2.0f), ypos + (caption.getSize().height / 2.0f)));

      ypos += caption.getSize().height + (Theme.getUnit() / 2.0f);
      //
      // Draw a row of tiles with the captions.
      xpos = Theme.getUnit();
      // Tiles 1 and 2 of each side (green border) include pieces, and tile 3 (red border) omits
      // them. applyPieceFilter reads the side from W in the label and omission from a trailing 3.
      tile = palette.addToggle(ChessRules.getOptions().getYellowTileImage(), "TILE_W1");
      tile.setBorder(4.0f, ChessRules.getGreenColor());
      tile.setSize(tileSize);
      tile.setPosition(new Point2(xpos + (tileSize.width / 2.0f), ypos + (tileSize.height / 2.0f)));

      xpos += tileSize.width + Theme.getUnit();
      tile = palette.addToggle(ChessRules.getOptions().getTileImage(), "TILE_W2");
      tile.setBorder(4.0f, ChessRules.getGreenColor());
      tile.setSize(tileSize);
      tile.setPosition(new Point2(xpos + (tileSize.width / 2.0f), ypos + (tileSize.height / 2.0f)));

      xpos += tileSize.width + Theme.getUnit();
      tile = palette.addToggle(ChessRules.getOptions().getYellowTileImage(), "TILE_W3");
      tile.setBorder(4.0f, ChessRules.getRedColor());
      tile.setSize(tileSize);
      tile.setPosition(new Point2(xpos + (tileSize.width / 2.0f), ypos + (tileSize.height / 2.0f)));

      xpos += tileSize.width + Theme.getUnit();
      caption = palette.addHeadingOnly("VS");
      caption.setPosition(new Point2(xpos + (caption.getSize().width / 2.0f), ypos + (tileSize.height / 2.0f)));

      xpos += caption.getSize().width + Theme.getUnit();
      tile = palette.addToggle(ChessRules.getOptions().getTileImage(), "TILE_B1");
      tile.setBorder(4.0f, ChessRules.getGreenColor());
      tile.setSize(tileSize);
      tile.setPosition(new Point2(xpos + (tileSize.width / 2.0f), ypos + (tileSize.height / 2.0f)));

      xpos += tileSize.width + Theme.getUnit();
      tile = palette.addToggle(ChessRules.getOptions().getYellowTileImage(), "TILE_B2");
      tile.setBorder(4.0f, ChessRules.getGreenColor());
      tile.setSize(tileSize);
      tile.setPosition(new Point2(xpos + (tileSize.width / 2.0f), ypos + (tileSize.height / 2.0f)));

      xpos += tileSize.width + Theme.getUnit();
      tile = palette.addToggle(ChessRules.getOptions().getTileImage(), "TILE_B3");
      tile.setBorder(4.0f, ChessRules.getRedColor());
      tile.setSize(tileSize);
      tile.setPosition(new Point2(xpos + (tileSize.width / 2.0f), ypos + (tileSize.height / 2.0f)));

      //
      // Draw a row of pieces.
      xpos = Theme.getUnit();
      ypos += tileSize.height + Theme.getUnit();
      point = new Point2(xpos + (pieceSize.width / 2.0f), ypos + (pieceSize.height / 2.0f));
      addPiece(PieceType.QUEEN, pieceSize, point, palette, freePieces);

      xpos += pieceSize.width + Theme.getUnit();
      point = new Point2(xpos + (pieceSize.width / 2.0f), ypos + (pieceSize.height / 2.0f));
      addPiece(PieceType.BISHOP, pieceSize, point, palette, freePieces);

      xpos += pieceSize.width + Theme.getUnit();
      point = new Point2(xpos + (pieceSize.width / 2.0f), ypos + (pieceSize.height / 2.0f));
      addPiece(PieceType.KNIGHT, pieceSize, point, palette, freePieces);

      xpos += pieceSize.width + Theme.getUnit();
      point = new Point2(xpos + (pieceSize.width / 2.0f), ypos + (pieceSize.height / 2.0f));
      addPiece(PieceType.ROOK, pieceSize, point, palette, freePieces);

      xpos += pieceSize.width + Theme.getUnit();
      point = new Point2(xpos + (pieceSize.width / 2.0f), ypos + (pieceSize.height / 2.0f));
      addPiece(PieceType.PAWN, pieceSize, point, palette, freePieces);

      // Restores pieces from the stored filter. This must come after the tiles and
      // PIECE_FILTER_FREE exist, because addFilterTiles looks both up by label.
      addFilterTiles(ChessPuzzles.getApp().getOptions().getWhiteIncluded(), pieceSize, true, false);
      addFilterTiles(ChessPuzzles.getApp().getOptions().getBlackIncluded(), pieceSize, false, false);
      addFilterTiles(ChessPuzzles.getApp().getOptions().getWhiteOmitted(), pieceSize, true, true);
      addFilterTiles(ChessPuzzles.getApp().getOptions().getBlackOmitted(), pieceSize, false, true);
   }

   /**
    * Lays out the top instructions.
    */
   private void addInstructions()
   {
      ControlGroup titleGroup;
      KeyValueStore stats;

      String text;
      String amount;

      titleGroup = addDefaultControl();
      titleGroup.setDirection(Orientation.DIRECTION_HORIZONTAL);

      text = "";
      stats = ChessPuzzles.getApp().getStats();
      // Stats may be null; the game count sentence is then left out.
      if (stats != null)
      {
         amount = ValueUtils.formatThousands(ValueUtils.parseInt(stats.get("GAME_COUNT")));
         text = text + "The game browser contains over " + amount + " games. ";
      }

      titleGroup.addHeadingOnly(text + "Pick a game mode, use the filter to find games, then select one to play.").setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
   }

   /**
    * Sets up the canvas that lists the games.
    */
   private void addGameList()
   {
      gameList = addDefaultTable();
      gameList.setTitle("Games");
      gameList.setInstruction("Select a game below to start playing");
   }

   /**
    * Adds the game mode header and its collapsible layout.
    */
   private void addGameModeHeader()
   {
      Heading title;
      ButtonPanel layout;
      ButtonPanel header;
      ButtonControl toggle;
      ControlGroup group;

      float scale;

      header = addLayout(Axis.HORIZONTAL);
      header.setBackgroundImage(ChessRules.getBackgroundImageName());
      header.addClickAction(createAction(new ActionWrapper(new GameModeTappedAction(this))));

      group = header.addDefaultControl();
      group.setDirection(Orientation.DIRECTION_HORIZONTAL);
      toggle = group.addSlider("open_arrow.svg", "GAME_MODE_TOGGLE");
      //
      title = group.addHeadingOnly("Game Mode");
      scale = getHeaderFontScale();
      title.setFontSize(title.getFontSize() * scale);

      // Sized after the font scale is applied, so the square toggle matches the scaled title
      // height.
      toggle.setSize(new Size(title.getSize().height, title.getSize().height));

      group = header.addDefaultControl();
      group.setDirection(Orientation.DIRECTION_HORIZONTAL);
      group.setPlacement(Placement.PLACEMENT_FROM_BOTTOM_RIGHT);
      group.setLayoutPending(true);
      group.addHeading(ChessPuzzles.getApp().getOptions().getModeName(), "MODE_TITLE_DESC").setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));

      // Game mode data page. Items are populated on user demand.
      layout = addLayout(Axis.VERTICAL, "GAME_MODE_LAYOUT");

      layout.setBackgroundImage(ChessRules.getBackgroundImageName());

      layout.setListener(createAction(new ActionWrapper(new PopulateGameModesAction(this))));
   }

   /**
    * Toggles the game mode panel.
    */
   private void toggleGameMode()
   {
      ButtonControl toggle;
      Size size;

      // Toggle and update the image.
      gameModeOpen = !gameModeOpen;
      toggle = (ButtonControl) getComponent("GAME_MODE_TOGGLE");
      // The size is read before the image swap and set again after it, so the toggle keeps the
      // size it got from the title height.
      size = toggle.getSize();
      if (gameModeOpen)
      {
         toggle.setOverlayImage("close_arrow.svg");
      }
      else
      {
         toggle.setOverlayImage("open_arrow.svg");
      }
      toggle.setSize(size);

      getContainer("GAME_MODE_LAYOUT").refreshIfReady();

      if (gameModeOpen && filterOpen)
      {
         // Mirrors toggleFilter: opening the game mode panel while the filter is open closes the
         // filter.
         toggleFilter();
      }
      else
      {
         show();
      }
   }

   /**
    * Attaches the lite version notice.
    */
   private void addLiteNotice()
   {
      Heading caption;
      ButtonPanel notice;

      if (ChessPuzzles.getApp().getOptions().isSoundEnabled())
      {
         notice = addLayout(Axis.HORIZONTAL);
         notice.addDefaultControl().addToggleOnly("lock.svg").setSize(getTheme().getTextSize());
         caption = notice.addDefaultControl().addHeadingOnly("Padlocked games are not playable on the lite version of the app. Tap here to get the full version.");
         caption.setStyle(getTheme().getStyle("CAPTION"));
         caption.setColour(ChessPuzzles.getHighlightColor());
         notice.addClickAction(createAction(new ActionWrapper(new FullVersionBannerAction(this))));
      }
   }

   /**
    * Returns the font scale for the header labels.
    * 
    * @return the font scale
    */
   private float getHeaderFontScale()
   {
      return 0.9f;
   }

   /**
    * Adds the filter header and its collapsible layout.
    */
   private void addFilterHeader()
   {
      Heading title;
      ButtonPanel layout;
      ButtonPanel header;
      ButtonControl toggle;
      ControlGroup group;

      float scale;

      header = addLayout(Axis.HORIZONTAL);
      header.setBackgroundImage(ChessRules.getBackgroundImageName());
      header.addClickAction(createAction(new ActionWrapper(new FilterTappedAction(this))));

      group = header.addDefaultControl();
      group.setDirection(Orientation.DIRECTION_HORIZONTAL);
      toggle = group.addSlider("open_arrow.svg", "FILTER_TOGGLE");
      title = group.addHeadingOnly("Filter");
      scale = getHeaderFontScale();
      title.setFontSize(title.getFontSize() * scale);
      // As for the game mode header, the toggle is sized after the title font is scaled.
      toggle.setSize(new Size(title.getSize().height, title.getSize().height));

      group = header.addDefaultControl();
      group.setDirection(Orientation.DIRECTION_HORIZONTAL);
      group.setPlacement(Placement.PLACEMENT_FROM_BOTTOM_RIGHT);
      group.setLayoutPending(true);
      group.addHeading("", "FILTER_TITLE_DESC").setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));

      // Called only after FILTER_TITLE_DESC is added, because updateFilterTitle looks it up by that
      // label.
      this.updateFilterTitle();

      // Now add the layout.
      layout = addLayout(Axis.VERTICAL, "FILTER_LAYOUT");
      layout.setBackgroundImage(ChessRules.getBackgroundImageName());

      layout.setListener(createAction(new ActionWrapper(new PopulateFilterAction(this))));
   }

   /**
    * Updates the filter title with the current filter description.
    */
   private void updateFilterTitle()
   {
      getComponent("FILTER_TITLE_DESC").setText(describeFilter());
   }

   /**
    * Describes the current filter settings.
    * 
    * @return the filter description
    */
   private String describeFilter()
   {
      String match;
      GameOptions options;
      String game;

      options = ChessPuzzles.getApp().getOptions();
      match = "";
      game = options.getGameNo();
      // A game number replaces the whole description, as it does in queryGames.
      if (!"".equals(game))
      {
         match = match + "Game No = '" + game;
         match = match + "'";
      }
      else
      {
         // The format is "<white included>!<white omitted>v<black included>!<black omitted>, "
         // with "%" removed and each part present only when set. Example: QN included and R
         // omitted for White, P included for Black give "QN!RvP, ", followed by the difficulty
         // name and played status.
         if (options.getWhiteIncluded() != null || options.getBlackIncluded() != null || options.getWhiteOmitted() != null || options.getBlackOmitted() != null)
         {
            if (options.getWhiteIncluded() != null)
            {
               match = match + StringUtils.replaceText("%", "", options.getWhiteIncluded());
            }

            if (options.getWhiteOmitted() != null)
            {
               match = match + "!";
               match = match + StringUtils.replaceText("%", "", options.getWhiteOmitted());
            }

            match = match + "v";
            if (options.getBlackIncluded() != null)
            {
               match = match + StringUtils.replaceText("%", "", options.getBlackIncluded());
            }

            if (options.getBlackOmitted() != null)
            {
               match = match + "!";
               match = match + StringUtils.replaceText("%", "", options.getBlackOmitted());
            }

            match = match + ", ";
         }
         match = match + options.getDifficultyName();
         match = match + ", ";
         match = match + options.getPlayedStatus();
      }

      return match;
   }

   /**
    * Toggles filtering.
    */
   private void toggleFilter()
   {
      ButtonControl toggle;
      Size size;

      filterOpen = !filterOpen;
      toggle = (ButtonControl) getComponent("FILTER_TOGGLE");
      // Same as for the game mode toggle: the size is kept across the image swap.
      size = toggle.getSize();
      if (filterOpen)
      {
         toggle.setOverlayImage("close_arrow.svg");
      }
      else
      {
         toggle.setOverlayImage("open_arrow.svg");
      }
      toggle.setSize(size);

      getContainer("FILTER_LAYOUT").refreshIfReady();

      if (gameModeOpen && filterOpen)
      {
         // Opening the filter while the game mode panel is open closes that panel. toggleGameMode
         // toggles gameModeOpen off, finds the two panels not both open and calls show(). Each
         // round of mutual calls closes one panel, so the calls stop after one round and at most
         // one panel stays open.
         toggleGameMode();
      }
      else
      {
         show();
      }
   }

   /**
    * Applies the piece filter from the pieces placed on the tiles.
    */
   private void applyPieceFilter()
   {
      int counter;
      int pieceIndex;

      ControlGroup group;
      ArrayList list;
      Widget control;
      Widget currentTile;

      ArrayList freeList;

      String pieceType;
      String whiteInclusive;
      String blackInclusive;
      String whiteExclusive;
      String blackExclusive;

      // Collect the pieces placed on each tile.
      whiteInclusive = "";
      blackInclusive = "";
      whiteExclusive = "";
      blackExclusive = "";
      group = (ControlGroup) getContainer("PIECE_FILTER");
      list = group.getChildren();
      freeList = ((ControlGroup) getContainer("PIECE_FILTER_FREE")).getChildren();

      for (counter = 0; counter < list.size(); counter++)
      {
         currentTile = (Widget) list.get(counter);
         if (StringUtils.contains("TILE", currentTile.getLabel()))
         {
            // A piece counts for every tile whose bounds contain its screen position. Pieces still
            // on the palette lie on no tile and add nothing.
            for (pieceIndex = 0; pieceIndex < freeList.size(); pieceIndex++)
            {
               control = (Widget) freeList.get(pieceIndex);
               if (AppHelper.isPointInBounds(control.getScreenPosition(), currentTile))
               {
                  pieceType = control.getLabel();

                  // Tiles are TILE_W1 to TILE_W3 and TILE_B1 to TILE_B3. The ones ending in 3 are
                  // the omit tiles; the others are include tiles.
                  if (StringUtils.contains("W", currentTile.getLabel()))
                  {
                     if (StringUtils.endsWith(currentTile.getLabel(), "3"))
                     {
                        whiteExclusive = whiteExclusive + pieceType;
                     }
                     else
                     {
                        whiteInclusive = whiteInclusive + pieceType;
                     }
                  }
                  else
                  {
                     if (StringUtils.endsWith(currentTile.getLabel(), "3"))
                     {
                        blackExclusive = blackExclusive + pieceType;
                     }
                     else
                     {
                        blackInclusive = blackInclusive + pieceType;
                     }
                  }
               }
            }
         }
      }

      // Empty collections are stored as null, so this method only ever stores null or non-empty
      // strings. addFilterTiles and buildSqlClause both treat null as no filter.
      if (whiteInclusive.length() <= 0)
      {
         whiteInclusive = null;
      }
      if (blackInclusive.length() <= 0)
      {
         blackInclusive = null;
      }
      if (whiteExclusive.length() <= 0)
      {
         whiteExclusive = null;
      }
      if (blackExclusive.length() <= 0)
      {
         blackExclusive = null;
      }

      // Wipe the filter if the specification has changed.
      if (!equalsNullSafe(whiteInclusive, ChessPuzzles.getApp().getOptions().getWhiteIncluded()) || !equalsNullSafe(blackInclusive, ChessPuzzles.getApp().getOptions().getBlackIncluded())
            || !equalsNullSafe(whiteExclusive, ChessPuzzles.getApp().getOptions().getWhiteOmitted()) || !equalsNullSafe(blackExclusive, ChessPuzzles.getApp().getOptions().getBlackOmitted()))
      {
         // addFilterTiles and queryGames read the four filters the same way.
         // Clearing gameResults makes reload run a new query; if the filter is unchanged, nothing
         // is reloaded.
         ChessPuzzles.getApp().getOptions().setWhiteIncluded(whiteInclusive);
         ChessPuzzles.getApp().getOptions().setBlackIncluded(blackInclusive);
         ChessPuzzles.getApp().getOptions().setWhiteOmitted(whiteExclusive);
         ChessPuzzles.getApp().getOptions().setBlackOmitted(blackExclusive);
         gameResults = null;

         reload();
      }
   }

   /**
    * Refreshes the filter toolbox.
    */
   private void refreshFilter()
   {
      if (filterOpen)
      {
         getContainer("FILTER_LAYOUT").refreshIfReady();
      }
      else
      {
         updateFilterTitle();
      }
   }

   /**
    * Renders the game list.
    */
   private void renderGameList()
   {
      boolean infoOnLeft;
      ButtonPanel row;
      ButtonPanel card;

      ButtonPanel leftColumn;
      ButtonPanel rightColumn;
      ControlGroup panel;
      Trigger action;
      float scale;
      int listed;
      int rowIndex;

      KeyValueStore data;
      String gameClass;
      ArrayList listedClasses;

      // Render the loading spread.
      if (gameResults == null)
      {
         // No results yet, so a loading subtitle is shown and nothing is drawn. onGamesLoaded
         // fills gameResults and redraws.
         gameList.showLoading("Fetching games...");

         return;
      }
      gameList.hideLoading();

      if (!gameResults.isOk())
      {
         // Cleared so the next reload queries again. The retry action does not wait for a result.
         gameResults = null;
         action = createAction(new ActionWrapper(new ReloadAction(this)));
         action.setPassResult(false);
         card = gameList.addLayout(Axis.VERTICAL);
         ChessRules.buildConnectionError(card, action);

         return;
      }

      // A getRowCount() of zero or less is treated as no matching games.
      if (gameResults.getRowCount() <= 0)
      {
         showNoGamesMessage(false);
         return;
      }

      // Ensure we only have the top 10 games listed.
      listedClasses = new ArrayList();
      infoOnLeft = true;
      listed = 0;
      // getTimestamp() bounds the row index and at most 10 games are listed. Within the first 20
      // rows, a row whose EGM_CLASS is already listed is skipped. From row 20 on, rows are listed
      // whatever their class, so with the query's limit of 30 up to 10 more rows can fill the
      // list.
      for (rowIndex = 0; rowIndex < gameResults.getTimestamp() && listed < 10; rowIndex++)
      {
         data = gameResults.getRow(rowIndex);
         gameClass = data.get("EGM_CLASS");

         // Within the first 20 rows, skip games of an already listed class.
         if (rowIndex >= 20 || !listedClasses.contains(gameClass))
         {
            listed++;
            listedClasses.add(gameClass);

            // Warn lite users when the first game is not free.
            if (ChessPuzzles.getApp().getOptions().isSoundEnabled() && rowIndex == 0)
            {
               if (!"Y".equals(data.get("EGM_FREE")))
               {
                  showNoGamesMessage(true);
               }
            }

            // Draw the game information.
            row = gameList.addLayout(Axis.HORIZONTAL);
            scale = getTheme().getCaptionScale() / 2.0f;
            panel = row.addDefaultControl();
            panel.setSpacing(0);
            panel.addCircle().setSize(new Size(scale, scale));
            card = row.addLayout(Axis.HORIZONTAL);
            card.setBackgroundImage(ChessRules.getBackgroundImageName());
            card.setLayoutPending(true);
            card.setBorder(2, ChessRules.getOptions().getFrameColor());
            card.setCornerRadius(8);
            panel = row.addDefaultControl();
            panel.setSpacing(0);
            panel.addCircle().setSize(new Size(scale, scale));

            action = createAction(new ActionWrapper(new GameChosenAction(this)));
            action.setResult(data);
            card.addClickAction(action);

            // Game data and picture...
            leftColumn = card.addLayout(Axis.VERTICAL);
            leftColumn.setLayoutPending(true);
            rightColumn = card.addLayout(Axis.VERTICAL);
            rightColumn.setLayoutPending(true);

            if (infoOnLeft)
            {
               // Information on the left, board on the right.
               addLockedNotice(data, leftColumn);
               addGameInfo(leftColumn, data, infoOnLeft);

               ChessPuzzles.drawPuzzleBoard(rightColumn, data.get("EGM_FEN"), gameList.getWidth() / 2.0f, "W".equals(data.get("EGM_WINNER").toUpperCase()), scale);
            }
            else
            {
               // Board on the left, information on the right.
               addLockedNotice(data, rightColumn);
               ChessPuzzles.drawPuzzleBoard(leftColumn, data.get("EGM_FEN"), gameList.getWidth() / 2.0f, "W".equals(data.get("EGM_WINNER").toUpperCase()), scale);

               addGameInfo(rightColumn, data, infoOnLeft);
            }
            // Alternates the layout between listed games. The 1st, 3rd and so on put the
            // information left and the board right; the others are reversed. addGameInfo receives
            // the same flag to place the liked icon.
            infoOnLeft = !infoOnLeft;
         }
      }
   }

   /**
    * Refreshes the heading and filter.
    */
   private void refreshView()
   {
      updateModeTitle(false);
      refreshFilter();
      reload();
      super.show();
   }

   /**
    * Fetches the list of games.
    */
   private void queryGames()
   {
      String game;
      String status;

      StringBuilder query;

      // Cleared at once, so the list shows the loading state until the matching result arrives.
      gameResults = null;

      query = new StringBuilder();
      query.append("select END_GAME.*, USER_GAMES.* from END_GAME ");

      // Join the current user's play records.
      query.append("left outer join USER_GAMES on EGM_ID = USG_GAME_ID and USG_USR_ID = ");
      // The outer join keeps games the user has never played, with every USG_ column null. The
      // Unplayed filter below relies on that.
      query.append(WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId()));
      // "1 = 1" lets every optional clause below start with "and".
      query.append(" where 1 = 1 ");

      game = ChessPuzzles.getApp().getOptions().getGameNo();
      // A game number overrides everything else: no piece, played or difficulty clause, and no
      // ordering or row limit.
      if (!"".equals(game))
      {
         query.append("and EGM_ID = ");
         query.append(WebUtils.quoteString(game));
      }
      else
      {
         query.append(buildSqlClause(ChessPuzzles.getApp().getOptions().getWhiteIncluded(), true, false));
         query.append(buildSqlClause(ChessPuzzles.getApp().getOptions().getBlackIncluded(), false, false));
         query.append(buildSqlClause(ChessPuzzles.getApp().getOptions().getWhiteOmitted(), true, true));
         query.append(buildSqlClause(ChessPuzzles.getApp().getOptions().getBlackOmitted(), false, true));

         status = ChessPuzzles.getApp().getOptions().getPlayedStatus();
         if ("Played".equals(status))
         {
            // Played needs a matched USER_GAMES row with a positive count. Unplayed accepts either
            // no row or a count of zero or less.
            query.append("and EGM_ID = USG_GAME_ID and USG_COUNT > 0 ");
         }
         else if ("Unplayed".equals(status))
         {
            query.append("and (USG_GAME_ID is null or (EGM_ID = USG_GAME_ID and USG_COUNT <= 0))");
         }
         else if ("Liked".equals(status))
         {
            query.append("and USG_LIKED = 'Y' ");
         }

         query.append("and EGM_RATING = ");
         query.append(WebUtils.quoteString(ChessPuzzles.getApp().getOptions().getDifficultyCode()));

         // The order is free games first when isSoundEnabled() is true, then most recently played
         // for Played and Liked, then random. Fetching 30 rows leaves renderGameList room to skip
         // duplicate classes.
         query.append(" order by ");

         if (ChessPuzzles.getApp().getOptions().isSoundEnabled())
         {
            query.append("EGM_FREE desc, ");
         }

         if ("Played".equals(status) || "Liked".equals(status))
         {
            query.append("USG_DATE desc, ");
         }

         query.append("rand() limit 30");
      }

      queryId = query(query.toString(), createAction(new ActionWrapper(new GamesLoadedAction(this))));
   }

   @Override
   protected void onBuild()
   {
      // y = -1 makes onDrop ignore any release before a press. The build order sets the on-screen
      // order: notice, instructions, game mode header and panel, filter header and panel, then the
      // game list, with a spacer between each.
      dragOrigin = new Point2(-1, -1);

      // build up the game browser.
      addLiteNotice();

      addInstructions();
      addSpacer(getContent());

      addGameModeHeader();
      addSpacer(getContent());

      addFilterHeader();
      addSpacer(getContent());

      addGameList();
   }

   /**
    * Handles a drag event.
    * 
    * @param state
    *           the touch state
    */
   public void onDrag(TouchState state)
   {
      Sprite sprite;
      Point2 position;

      sprite = (Sprite) state.getTouchedView();
      if (state.isPressed())
      {
         // onDrop compares this y with the palette copy's y to tell whether the piece came from
         // the palette.
         dragOrigin = sprite.getPosition();
         lastDragPoint = state.getPosition();

         // Bring the sprite to the front.
         sprite.bringToFront();
      }
      else
      {
         // Each move shifts the sprite by the change since the last event. Example: a last point
         // of (100, 50) and a new point of (110, 45) move it by (10, -5).
         position = sprite.getPosition();
         position.x = position.x + (state.getPosition().x - lastDragPoint.x);
         position.y = position.y + (state.getPosition().y - lastDragPoint.y);

         sprite.setPosition(position);
         lastDragPoint = state.getPosition();
      }
   }

   /**
    * Applies the piece filter after a piece has moved.
    * 
    * @param piece
    *           the piece that moved
    */
   public void onPieceChanged(Sprite piece)
   {
      applyPieceFilter();
   }

   /**
    * Toggles the game mode panel.
    * 
    * @param header
    *           the header that was tapped
    */
   public void onGameModeTapped(ButtonPanel header)
   {
      toggleGameMode();
   }

   /**
    * Opens the selected game.
    * 
    * @param row
    *           the row of the game
    */
   public void onGameChosen(KeyValueStore row)
   {
      GameRecord game;

      game = new GameRecord();
      // If loadEndgame fails, the screen stays and only a status message is shown.
      if (game.loadEndgame(row))
      {
         openGame(game);
      }
      else
      {
         showMessageBox("Unfortunately this game is corrupted. Please try again.");
      }
   }

   /**
    * Filters using a different difficulty.
    * 
    * @param box
    *           the source box
    */
   public void onDifficultyChanged(Box box)
   {
      ChessPuzzles.getApp().getOptions().setDifficultyByName(box.getText());
      gameResults = null;
      refreshView();
   }

   /**
    * Attaches the query result set.
    * 
    * @param result
    *           the result set
    */
   public void onGamesLoaded(QueryResult result)
   {
      // queryGames replaces queryId on every query, so results of an earlier query that arrive
      // late are dropped here. refreshView then redraws without querying again, because
      // gameResults is no longer null.
      if (queryId == result.getRequestId())
      {
         gameResults = result;
         refreshView();
      }
   }

   /**
    * Filters using a different game number.
    * 
    * @param field
    *           the source field
    */
   public void onGameNoChanged(TextFieldComponent field)
   {
      ChessPuzzles.getApp().getOptions().setGameNo(field.getText());
      gameResults = null;
      refreshView();
   }

   /**
    * Handles a piece release.
    * 
    * @param state
    *           the touch state
    */
   public void onDrop(TouchState state)
   {
      Sprite sprite;
      Sprite paletteCopy;
      Sprite copy;
      Widget currentControl;
      ControlGroup group;
      ArrayList list;
      Piece piece;
      boolean found;
      int counter;

      AnimationSettings settings;

      // Ignore releases without a drag in progress.
      if (dragOrigin.y <= 0)
      {
         return;
      }

      // Test to see where it landed.
      sprite = (Sprite) state.getTouchedView();
      group = (ControlGroup) getContainer("PIECE_FILTER");
      list = group.getChildren();

      paletteCopy = findPaletteCopy(sprite);
      settings = new AnimationSettings();
      settings.setDuration(0.3f);
      // The default landing point is the palette copy's position; a free tile found below replaces
      // it. paletteCopy is the static copy of the same piece type, as returned by findPaletteCopy.
      settings.setPosition(paletteCopy.getPosition());

      piece = ChessRules.createPiece(ChessRules.parsePieceType(sprite.getLabel()));
      found = false;
      for (counter = 0; !found && counter < list.size(); counter++)
      {
         currentControl = (Widget) list.get(counter);
         if (isPlaceable(sprite, currentControl))
         {
            // Tile labels without W are the black tiles, so the piece turns black there. The loop
            // stops at the first free tile.
            if (!StringUtils.contains("W", currentControl.getLabel()))
            {
               piece.setUppercase(false);
            }

            sprite.setText(ChessRules.getPieceImageName(piece));
            sprite.setSize(paletteCopy.getSize());

            settings.setPosition(currentControl.getPosition());
            found = true;
         }
      }
      // Reset after the loop so the image used for the palette copy below is always the white one,
      // whichever tile took the dragged piece.
      piece.setUppercase(true);

      // Put a fresh piece back on the palette if this one was taken from it.
      if (found)
      {
         // The static palette copy keeps the palette row's y, and a piece taken from the palette
         // starts at that same y, while the tiles sit on the row above. So this holds only for a
         // piece dragged off the palette. A fresh draggable piece is then put back in its place so
         // the palette never runs empty. Moving a piece from one tile to another adds no copy.
         if (paletteCopy.getPosition().y == dragOrigin.y)
         {
            copy = ((ControlGroup) getContainer("PIECE_FILTER_FREE")).addToggle(ChessRules.getPieceImageName(piece), sprite.getLabel());
            copy.setSize(paletteCopy.getSize());
            copy.setPosition(paletteCopy.getPosition());

            setDragHandlers(copy);
         }
      }
      else
      {
         // No free tile took the piece. A piece that started on a tile gets the white palette
         // image and size back. The animation offset still holds the palette copy's position, so
         // the piece returns to the palette and no longer lies on any tile.
         if (paletteCopy.getPosition().y != dragOrigin.y)
         {
            sprite.setText(ChessRules.getPieceImageName(piece));
            sprite.setSize(paletteCopy.getSize());
         }
      }
      sprite.playAnimation(settings);

      // End the drag.
      dragOrigin.y = -1;
   }

   /**
    * Opens the full version screen.
    * 
    * @param panel
    *           the panel whose page opens it
    */
   public void showFullVersion(ButtonPanel panel)
   {
      FullVersionScreen nextPage;

      nextPage = new FullVersionScreen();
      panel.getOwner().addSubPage(nextPage);
   }

   /**
    * Filters using a different played status.
    * 
    * @param box
    *           the source box
    */
   public void onPlayedChanged(Box box)
   {
      ChessPuzzles.getApp().getOptions().setPlayedStatus(box.getText());
      gameResults = null;
      refreshView();
   }

   /**
    * Toggles the filter panel.
    * 
    * @param header
    *           the header that was tapped
    */
   public void onFilterTapped(ButtonPanel header)
   {
      toggleFilter();
   }

   // --------------------------------------------------------------------------
   // Events...
   // --------------------------------------------------------------------------

   /**
    * Filters games by mode.
    * 
    * @param box
    *           the source box
    */
   public void onModeChanged(Box box)
   {
      ChessPuzzles.getApp().getOptions().setModeByName(box.getText());
      // The mode is not part of the query, so gameResults is kept. reload only redraws, picking up
      // the per-mode score fields.
      updateModeTitle(true);
      reload();
   }

   /**
    * Refreshes the view.
    */
   public void onOptionsClosed()
   {
      refreshView();
   }

   /**
    * Populates the filter panel if it is open.
    */
   public void populateFilter()
   {
      ButtonPanel filter;

      // The filter contents are built only while the panel is open.
      if (filterOpen)
      {
         filter = (ButtonPanel) getContainer("FILTER_LAYOUT");

         addPieceFilterPalette(filter);
         addFilterControls(filter);
         updateFilterTitle();
         super.show();
      }
   }

   /**
    * Queries the games if needed and redraws the list.
    */
   public void reload()
   {
      // queryIfNeeded queries only when gameResults is null. Callers clear gameResults to force a
      // new fetch; otherwise the current results are only redrawn.
      queryIfNeeded();
      renderWithLoading();
   }

   // --------------------------------------------------------------------------
   // Draw and query...
   // --------------------------------------------------------------------------
   /**
    * Draws the portion of the page that may need loading.
    */
   private void renderWithLoading()
   {
      // Clearing first makes each reload replace the list instead of adding to it.
      gameList.clearRows();
      renderGameList();
      gameList.rebuildRows();
   }

   /**
    * Queries the list of games if it hasn't already been fetched.
    */
   private void queryIfNeeded()
   {
      if (gameResults == null)
      {
         queryGames();
      }
   }

   @Override
   protected void onShow()
   {
      ChessPuzzles.trackEvent("Game Browser");

      ChessPuzzles.getApp().addListener(createAction(new ActionWrapper(new OptionsClosedAction(this))));

      // Cleared so that every show fetches a fresh list.
      gameResults = null;
      refreshView();
   }

   // --------------------------------------------------------------------------
   // Build control...
   // --------------------------------------------------------------------------
   /**
    * Populates the game mode panel.
    */
   public void populateGameModes()
   {
      ButtonPanel layout;
      ControlGroup layoutControl;
      Box box;
      int counter;

      ArrayList list;

      if (gameModeOpen)
      {
         layout = (ButtonPanel) getContainer("GAME_MODE_LAYOUT");
         layoutControl = layout.addLayout(Axis.VERTICAL).addDefaultControl();
         layoutControl.setLayoutPending(false);
         layoutControl.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
         layoutControl.setAlignment(Anchor.TOP_LEFT);

         box = layoutControl.addBox("GAME_MODE");
         list = ChessPuzzles.getApp().getOptions().listModes();
         for (counter = 0; counter < list.size(); counter++)
         {
            box.addOption((String) list.get(counter));
         }
         box.setText(ChessPuzzles.getApp().getOptions().getModeName());
         box.addFinishAction(createAction(new ActionWrapper(new ModeChangedAction(this))));

         layoutControl.addHeading(ChessPuzzles.getApp().getOptions().getModeDescription(), "MODE_EXPLAIN_LABEL").setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
      }
   }
}
