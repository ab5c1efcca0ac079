/*
 * Lists endgame courses in two modes. With no module set, it shows one card per module (rows with
 * CRS_ORDER 0) along with the user's summed points. With a module set through setModule, it shows
 * that module's games, outer-joined with the user's play record. onBuild creates the header, the
 * instruction and the table, and onShow calls refreshList until a load succeeds; the query's
 * callback onQueryResult then builds the rows or a retry panel. Clicking a card pushes a nested
 * CourseScreen or a PlayScreen and stores the row in selected, and onChildClosed later patches
 * labels found by ids built from ROW_NO instead of querying again.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Heading;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.QueryStatus;
import com.galvorio.ui.Size;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.TableControl;
import com.galvorio.ui.Task;
import com.galvorio.ui.TextStyle;
import com.galvorio.ui.Theme;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.WebUtils;
import com.galvorio.ui.Widget;
import com.galvorio.ui.Axis;

public class CourseScreen extends Page {
private TableControl table;
/**
 * Rows from the last successful query; openGame and onChildClosed index into it by the row's
 * ROW_NO.
 */
private QueryResult result;
/**
 * Null means module-list mode. The header and instruction read it inside onBuild, so setModule has
 * to run before the page is pushed, as openModule does.
 */
private KeyValueStore module;
/**
 * Row most recently opened from this screen; onChildClosed reads its ROW_NO to find the labels to
 * update.
 */
private KeyValueStore selected;
/**
 * Set only after a successful query. While it is false, onShow reloads and loadCourses shows the
 * fetching placeholder.
 */
private boolean loaded;

/**
 * Builds the text side of one row and returns the heading that takes the click. Play count and
 * best score appear only for games in a module. Their ids PLAYS_LABEL_n and SCORE_LABEL_n are what
 * onChildClosed updates.
 */
private Widget addCourseRow(ButtonPanel container,KeyValueStore data,boolean white) {
  String tag = "";
  Heading ctrl;
  String no;
  int points;
  TextStyle style = getApp().getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");
  String scoreText;
  TextStyle labelStyle = getApp().getTheme().getStyle("CAPTION");
  Heading scoreCtrl;
  String labelId;
  ControlGroup topGroup = container.addDefaultControl();
  topGroup.setLayoutPending(true);
  topGroup.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
  topGroup.setSpacing(Theme.getUnit() * 2.0f);
  ctrl = topGroup.addHeadingOnly(data.get("CRS_TEXT"));
  ctrl.setStyle(getApp().getTheme().getStyle("TEXT_AREA"));
  // The play statistics only exist in module mode, where the query joins USER_GAMES.
  if (module != null) {
    ButtonPanel vertPnl = container.addLayout(Axis.VERTICAL);
    vertPnl.setLayoutPending(true);
    ButtonPanel hzPnl = vertPnl.addLayout(Axis.HORIZONTAL);
    ControlGroup captionGroup = hzPnl.addDefaultControl();
    captionGroup.setLayoutPending(true);
    ControlGroup valueGroup = hzPnl.addDefaultControl();
    valueGroup.setLayoutPending(true);
    ControlGroup collapsedGroup = container.addDefaultControl();
    collapsedGroup.setLayoutPending(false);
    collapsedGroup.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
    captionGroup.addHeadingOnly("Play As").setStyle(style);
    if (white) {
      valueGroup.addHeadingOnly("White").setStyle(labelStyle);
    } else {
      valueGroup.addHeadingOnly("Black").setStyle(labelStyle);
    }
    boolean played = false;
    // A row counts as played only when the outer join found a USER_GAMES row (USG_GAME_ID not
    // empty) and its count is not "0"; otherwise both plays and score show 0.
    if (!"".equals(data.get("USG_GAME_ID")) && !"0".equals(data.get("USG_COUNT"))) {
      played = true;
    }
    if (played) {
      no = "" + data.get("USG_COUNT");
    } else {
      no = "" + "0";
    }
    // ROW_NO is put into the row by buildRows before this call, so each row's label ids are
    // distinct, e.g. "PLAYS_LABEL_2" for the third row.
    tag = data.get("ROW_NO");
    captionGroup.addHeadingOnly("Plays").setStyle(style);
    valueGroup.addHeading(no,"PLAYS_LABEL_" + tag).setStyle(labelStyle);
    if (played) {
      // The best score is recomputed from the stored score, time and move count, with the draw
      // flag set when CRS_AIM is "D".
      points = ChessPuzzles.computeScore(ValueUtils.parseInt(data.get("USG_SCORE_C")),ValueUtils.parseLong(data.get("USG_TIME_C")),ValueUtils.parseInt(data.get("USG_MOVES_C")),"W","D".equals(data.get("CRS_AIM")));

    } else {
      points = 0;
    }
    captionGroup.addHeadingOnly("Score").setStyle(style);
    scoreText = ValueUtils.intToString(points);
    labelId = "SCORE_LABEL_" + tag;
    scoreCtrl = valueGroup.addHeading(scoreText,labelId);
    scoreCtrl.setStyle(labelStyle);
    scoreCtrl.setColour(ChessRules.getGreenColor());

  }
  return ctrl;
}

/**
 * Id of a module's total label, e.g. row "3" gives "MOD_SCORE_LABEL_3". The module list row and
 * that module's own header share this id, which lets onChildClosed copy one into the other.
 */
private String modScoreLabel(String no) {
  String ret = "";
  ret += "MOD_SCORE_LABEL_";
  ret += no;
  return ret;
}

/**
 * Adds a lock icon with a "Full Version Only" caption to a game in a module when the app's
 * isSoundEnabled option is on and CRS_FREE is not "Y". Its click action casts the payload to
 * ControlGroup and opens FullVersionScreen as a sub page of that group's owner.
 */
private void addUpgradeNotice(KeyValueStore data,ButtonPanel container) {
  if (module != null) {
    if (ChessPuzzles.getApp().getOptions().isSoundEnabled() && !"Y".equals(data.get("CRS_FREE"))) {

      ControlGroup upgCtrl = container.addDefaultControl();

      upgCtrl.setDirection(Orientation.DIRECTION_HORIZONTAL);
      upgCtrl.addToggleOnly("lock.svg").setSize(getTheme().getTextSize());
      Heading ctrl = upgCtrl.addHeadingOnly("Full Version Only");
      ctrl.setStyle(getTheme().getStyle("CAPTION"));
      ctrl.setColour(ChessPuzzles.getHighlightColor());
      upgCtrl.addClickAction(createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
          showFullVersion((ControlGroup)payload);
        } } )));
    }
  }
}

/**
 * The header uses the base colour on module cards and the accent colour on a module's own header.
 */
private void addHeader(ControlGroup container,KeyValueStore data) {
  Heading ctrl;
  ctrl = container.addHeadingOnly(data.get("CRS_HEADER"));
  if (module == null) {
    ctrl.setColour(ChessRules.getContext().getOptions().getBaseColor());
  } else {
    ctrl.setColour(ChessRules.getContext().getOptions().getAccentColor());
  }
}

/**
 * Places the title and the total points side by side. When white is true the title comes first,
 * otherwise the total does; buildRows passes its alternating swap flag here, so module cards
 * alternate the order.
 */
private void addScoreHeader(ControlGroup container,KeyValueStore data,boolean white) {
  container.setLayoutPending(false);
  container.setDirection(Orientation.DIRECTION_HORIZONTAL);
  container.setPlacement(Placement.PLACEMENT_EVEN_FILL);
  if (white) { 
    addHeader(container,data);
    addTotalPoints(container,data);
  } else {
    addTotalPoints(container,data);
    addHeader(container,data);
  }
}

/**
 * An empty SUM_POINTS shows as 0. The label is formatted with thousands separators, which is why
 * openGame and onChildClosed strip commas before parsing it back.
 */
private void addTotalPoints(ControlGroup container,KeyValueStore data) {
  int value;
  String labelId;
  Heading ctrl;
  String totalPoints = data.get("SUM_POINTS");
  if (!"".equals(totalPoints)) {
    value = ValueUtils.parseInt(totalPoints);
  } else {
    value = 0;
  }
  // Inside a module, data is the parent list's row, so this id equals the id of that module's card
  // on the parent screen.
  labelId = modScoreLabel(data.get("ROW_NO"));
  ctrl = container.addHeading(ValueUtils.formatThousands(value),labelId);
  ctrl.setFontSize(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION").getScaledFontSize());
  ctrl.setColour(ChessRules.getGreenColor());
}

private void addInstruction() {
  Heading ctrl;
  ControlGroup container = addDefaultControl();

  container.setDirection(Orientation.DIRECTION_HORIZONTAL);
  if (module == null) {
    ctrl = container.addHeadingOnly("Select a module below. Each module contains 10 games.");
  } else {
    ctrl = container.addHeadingOnly("Select a game below to start playing.");
  }
  ctrl.setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
}

/**
 * Only a module screen has this header. The module row passed in from the parent carries
 * SUM_POINTS and ROW_NO.
 */
private void addCourseHeader() {
  if (module != null) {
    addScoreHeader(addDefaultControl(),module,true);
  }
}

/**
 * In module-list mode, the query selects the level rows (CRS_ORDER 0), each with COUNT of the
 * games at that level and SUM_POINTS of the user's USG_POINTS_C over those games. In module mode,
 * it left-joins the user's USER_GAMES so unplayed games still appear, with empty USG columns.
 */
private void loadCourses() {
  String qry;
  Trigger resultAction;
  // The placeholder is shown only before the first success, so a later refresh keeps the current
  // rows until new ones replace them.
  if (!loaded) {
    showFetching();
  }
  qry = "";
  qry += "select * ";
  if (module == null) {
    qry += ", ";
    qry += "(select count(*) from COURSE C where C.CRS_ORDER > 0 and C.CRS_LEVEL = A.CRS_LEVEL) as COUNT, ";
    qry += "(select sum(USG_POINTS_C) from USER_GAMES where USG_USR_ID = ";
    qry += WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());
    qry += " and exists (select * from COURSE B where B.CRS_LEVEL = A.CRS_LEVEL and B.CRS_ID = USG_GAME_ID)) as SUM_POINTS ";

  }
  qry += "from COURSE A ";
  if (module == null) {
    qry += "where A.CRS_ORDER = 0 order by A.CRS_LEVEL";
  } else {
    qry += "left outer join USER_GAMES on A.CRS_ID = USG_GAME_ID and USG_USR_ID = ";
    qry += WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());
    qry += " where A.CRS_LEVEL = ";
    qry += WebUtils.quoteString(module.get("CRS_LEVEL"));
    qry += " and A.CRS_ORDER > 0 order by A.CRS_ORDER";

  }
  // The query result arrives as the action payload and is handed to onQueryResult.
  resultAction = createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
          onQueryResult((QueryResult)payload);
        } } ));
  query(qry,resultAction);

}

private void showFetching() {
  String msg;
  table.clearRows();
  msg = "";
  msg += "Fetching ";
  if (module == null) {
    msg += "modules...";
  } else {
    msg += "games...";
  }
  table.showLoading(msg);

  table.rebuildRows();
}

/**
 * Replaces the rows with the connection-error panel, whose retry action reruns refreshList.
 */
private void showNoInternet() {
  table.clearRows();
  Trigger retry = createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
          refreshList();
        } } ));
  retry.setPassResult(false);
  ButtonPanel container = table.addLayout(Axis.VERTICAL);
  ChessRules.buildConnectionError(container,retry);

  table.rebuildRows();
}

/**
 * Each row becomes a card framed by two spacer circles that are half the theme gap wide. The card
 * holds the text on one side and the board on the other, and both the card and its heading open
 * the row.
 */
private void buildRows() {
  Widget clickTarget;
  Trigger openAction;
  KeyValueStore data;
  ButtonPanel container;
  String fen;
  boolean white;

  ButtonPanel rightPnl;

  ButtonPanel leftPnl;

  String tag;
  ControlGroup lftGrp;
  ControlGroup rgtGrp;

  table.clearRows();
  // alternate the text/board sides from row to row
  boolean swap = module == null;
  ButtonPanel card;

  // Rows with ROW_NO set here are the same maps later passed to openModule or openGame, so the row
  // number travels with the clicked data.
  for (int i = 0;i < result.getRowCount();i++) {

    container = table.addLayout(Axis.HORIZONTAL);
    float border = getTheme().getGap() / 2.0f;
    lftGrp = container.addDefaultControl();
    lftGrp.setSpacing(0f);
    lftGrp.addCircle().setSize(new Size(border,border));
    card = container.addLayout(Axis.VERTICAL);
    card.setLayoutPending(true);
    card.setBackgroundImage(ChessRules.getBackgroundImageName());
    card.setBorder(2,ChessRules.getOptions().getFrameColor());
    card.setCornerRadius(8);
    rgtGrp = container.addDefaultControl();
    rgtGrp.setSpacing(0f);
    rgtGrp.addCircle().setSize(new Size(border,border));
    data = result.getRow(i);
    // The row number is the zero-based index as a string, e.g. "2" for the third row.
    tag = "" + ValueUtils.intToString(i);
    data.put("ROW_NO",tag);
    if (module == null) {
      addScoreHeader(card.addDefaultControl(),data,swap);
    }
    container = card.addLayout(Axis.HORIZONTAL);
    leftPnl = container.addLayout(Axis.VERTICAL);
    leftPnl.setLayoutPending(true);
    rightPnl = container.addLayout(Axis.VERTICAL);
    rightPnl.setLayoutPending(true);
    clickTarget = null;
    fen = data.get("CRS_FEN");
    // The side comes from the FEN's last character only, so a FEN ending in "w" gives white true
    // and any other ending gives false.
    white = "W".equals(fen.substring(fen.length() - 1).toUpperCase());
    if (swap) {
      addUpgradeNotice(data,leftPnl);
      clickTarget = addCourseRow(leftPnl,data,white);
      // Each board is drawn at half the table width.
      ChessPuzzles.drawPuzzleBoard(rightPnl,fen,table.getWidth() / 2.0f,white,border);
    } else {
      addUpgradeNotice(data,rightPnl);
      ChessPuzzles.drawPuzzleBoard(leftPnl,fen,table.getWidth() / 2.0f,white,border);
      clickTarget = addCourseRow(rightPnl,data,white);
    }

    // The same action, with the row as its payload, goes on both the card and the text heading.
    if (module == null) {
      openAction = createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
          openModule((KeyValueStore)payload);
        } } ));
      openAction.setResult(data);
      card.addClickAction(openAction);
      clickTarget.addClickAction(openAction);
    } else {
      openAction = createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
          openGame((KeyValueStore)payload);
        } } ));
      openAction.setResult(data);
      card.addClickAction(openAction);
      clickTarget.addClickAction(openAction);
    }
    // Flips the side for the next row, so text-left and text-right cards alternate.
    if (!swap) {
      swap = true;
    } else {
      swap = false;
    }

  }
  table.rebuildRows();
}

@Override
protected void onBuild() {
  // Clearing loaded makes the following onShow fetch the list.
  loaded = false;
  addCourseHeader();
  addInstruction();
  table = addDefaultTable();
}

public void showFullVersion(ControlGroup container) {
  FullVersionScreen page;
  page = new FullVersionScreen();
  container.getOwner().addSubPage(page);
}

public void setModule(KeyValueStore data) {
  module = data;
}

/**
 * Any failure other than NO_INTERNET only hides the loading message and leaves the table as it
 * was.
 */
public void onQueryResult(QueryResult data) {
  table.hideLoading();
  if (data.isOk()) {
    loaded = true;
    result = data;
    buildRows();

  } else {
    if (data.getStatus() == QueryStatus.NO_INTERNET) {
      showNoInternet();
    }
  }
}

/**
 * In module mode, the closed child is taken to be a PlayScreen. A non-negative gain counts as one
 * more play; a gain above the shown best replaces the best and moves the module total by the
 * difference. For example, with best 300, a gain of 450 and total "1,200", the total becomes 1200
 * − 300 + 450 = "1,350". In module-list mode, the child's header shares this card's total-label
 * id, so its text is copied over.
 */
@Override
public void onChildClosed(Page child) {
  String no;
  String nextAction;
  PlayScreen playScreen;
  String tag;
  if (module != null) {
    playScreen = (PlayScreen)child;
    nextAction = playScreen.getNextScreen();
    if (selected != null) {
      no = selected.get("ROW_NO");
      if (playScreen.getPointsGained() >= 0) {
        String labelTag = "PLAYS_LABEL_";
        labelTag += no;
        Heading countCtrl = (Heading)getComponent(labelTag);
        int count = ValueUtils.parseInt(countCtrl.getText());
        countCtrl.setText(ValueUtils.intToString(count + 1));
        String scoreTag = "SCORE_LABEL_";
        scoreTag += no;
        Heading pointsCtrl = (Heading)getComponent(scoreTag);
        int score = ValueUtils.parseInt(pointsCtrl.getText());
        if (playScreen.getPointsGained() > score) {
          pointsCtrl.setText(ValueUtils.intToString(playScreen.getPointsGained()));
          tag = modScoreLabel(module.get("ROW_NO"));
          Heading totalCtrl = (Heading)getComponent(tag);
          int total = ValueUtils.parseInt(StringUtils.replaceText(",","",totalCtrl.getText()));
          total = total - score + playScreen.getPointsGained();
          totalCtrl.setText(ValueUtils.formatThousands(total));
          totalCtrl.getGroup().refresh();
        }
        // "NEXT" opens the following row when there is one. Clearing selected first means that, if
        // no game opens, a later close updates no row.
        if ("NEXT".equals(nextAction)) {
          int next = ValueUtils.parseInt(no) + 1;
          selected = null;
          if (next < result.getRowCount()) {
            openGame(result.getRow(next));
          }
        }

      }
    }

  } else {
    if (selected != null) {
      no = selected.get("ROW_NO");
      tag = modScoreLabel(no);
      String contents = child.getComponent(tag).getText();
      Widget ctrl = getComponent(tag);
      ctrl.setText(contents);
      ctrl.getGroup().refresh();
    }
  }
}

public void openModule(KeyValueStore data) {
  selected = data;
  CourseScreen page = new CourseScreen();
  page.setModule(data);
  ChessPuzzles.getApp().pushScreen(page);
}

/**
 * For the last row, e.g. row "9" of 10, the PlayScreen also gets the module row and the module's
 * current total, with commas stripped, as its base points.
 */
public void openGame(KeyValueStore data) {
  GameRecord record;
  PlayScreen page;
  record = new GameRecord();
  if (record.loadCourse(data)) {
    selected = data;
    page = new PlayScreen();
    int no = ValueUtils.parseInt(data.get("ROW_NO"));
    if (no >= result.getRowCount() - 1) {
      page.setProgressData(module);
      int total = ValueUtils.parseInt(StringUtils.replaceText(",","",getComponent(modScoreLabel(module.get("ROW_NO"))).getText()));
      page.setBasePoints(total);
    }
    page.setConfig(record);
    ChessPuzzles.getApp().pushScreen(page);
  } else {
    showMessageBox("Unfortunately this game is corrupted. Please try again.");
  }
}

@Override
protected void onShow() {
  Trigger refreshAction;
  ChessPuzzles.trackEvent("Endgame Course");
  // Each time the screen is shown, it adds an app listener that reruns the query. The first
  // automatic load happens only while loaded is false.
  refreshAction = createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
          refreshList();
        } } ));
  ChessPuzzles.getApp().addListener(refreshAction);
  if (!loaded) {
    refreshList();
  }
}

public void refreshList() {
  loadCourses();
}
}
