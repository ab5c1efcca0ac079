/*
 * Drives the checkmate challenge menu: shows the player's level and streak stats, fetches one
 * puzzle from the server and opens it on a play screen. Stats load from local storage in onBuild
 * and onShow. fetchChallenge then either re-reads the puzzle whose id is saved in a local file or
 * picks a new one at the current level, avoiding recent piece sets. Server replies arrive through
 * listener tasks, and only the reply that matches the latest requestId is used. Each reply updates
 * fields and calls refresh, which rebuilds the stats panel and then the challenge card from those
 * fields; when a feature flag is on, a device record gates play behind a trial period.
 */
package com.galvorio.callbacks;

import java.util.ArrayList;

import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.ServerResponse;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.TableControl;
import com.galvorio.ui.TextStyle;
import com.galvorio.ui.Theme;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.WebUtils;
import com.galvorio.ui.Widget;
import com.galvorio.ui.Axis;
import com.galvorio.ui.Heading;
import com.galvorio.ui.MessageBox;

public class ChallengeScreen extends Page {
    /**
     * Player counters, read here under the keys LEVEL, STREAK, BEST_LEVEL, BEST_STREAK, PLAYED and
     * WINS; they are held as strings and parsed wherever a number is needed.
     */
    private KeyValueStore stats;
    /**
     * Row from the DEVICES query, or a substitute row with the placeholder date when the device
     * has none; its IS_EXPIRED and DVC_CC_DATE values gate resumeContent.
     */
    private KeyValueStore deviceRecord;
    /**
     * Row holding RANK from the rank query; it stays null until such a row arrives, and updateRank
     * does nothing while it is null.
     */
    private KeyValueStore rankRecord;
    /**
     * Game built from currentGame by loadPuzzle and handed to the play screen.
     */
    private GameRecord puzzle;
    /**
     * Puzzle row from END_CHECKMATES, read here for ECM_ID, ECM_FEN, ECM_LEVEL, ECM_MATEIN and
     * ECM_PIECES; it is null while a fetch is pending, which leaves the challenge card out.
     */
    private KeyValueStore currentGame;
    /**
     * Recent ECM_PIECES values, trimmed by addUsedPiece and mirrored to the per-user history file;
     * pickNewPuzzle excludes each of them.
     */
    private ArrayList usedPieces;
    /**
     * Id of the latest transaction; replies carrying any other id are dropped, so a slow earlier
     * reply cannot overwrite a newer one.
     */
    private int requestId;
    /**
     * False after a failed server reply, which swaps the card for a connection error;
     * fetchChallenge sets it back to true.
     */
    private boolean online;
    /**
     * Next-screen choice reported by the closed PlayScreen; NEXT makes the next loaded puzzle open
     * at once, and every matched puzzle reply clears it.
     */
    private String pendingAction;

    /**
     * Builds the stats card between two spacers, with a caption column and a value column filled
     * in matching order so each caption lines up with its value. Value headings get ids equal to
     * their stats keys so showStats can update them; RESET_BUTTON and WORLD_RANK are also created
     * here for later lookup.
     */
    private void buildStatsPanel(TableControl table) {
        ButtonPanel statsRow = table.
                addLayout(Axis.VERTICAL).
                addLayout(Axis.HORIZONTAL);
        addSpacer(statsRow);
        ButtonPanel panel = statsRow.addLayout(Axis.VERTICAL);
        panel.setLayoutPending(true);
        panel.setTitle("Challenge Stats");
        panel.setBackgroundImage(ChessRules.getBackgroundImageName());
        panel.setBorder(2.0f, ChessRules.getOptions().getFrameColor());
        panel.setCornerRadius(8.0f);
        addSpacer(statsRow);
        TextStyle captionStyle = getApp().getTheme().
                getStyle("CONTAINER_TITLE_INSTRUCTION");
        TextStyle infoStyle = getApp().getTheme().getStyle("CAPTION");
        ButtonPanel labelRow = panel.addLayout(Axis.HORIZONTAL);
        ControlGroup captionGroup = labelRow.addDefaultControl();
        captionGroup.setLayoutPending(true);
        ControlGroup infoGroup = labelRow.addDefaultControl();
        infoGroup.setLayoutPending(true);
        ButtonControl button = labelRow.addDefaultControl().addInput("Reset Level", "RESET_BUTTON");
        button.applyStyle(getTheme().getStyle("CAPTION"));
        button.addClickAction(createAction(new ActionWrapper(new ResetButtonListener(this))));
        captionGroup.addHeadingOnly("Current Level").setStyle(captionStyle);
        infoGroup.addHeading(stats.get("LEVEL"), "LEVEL").setStyle(infoStyle);
        captionGroup.addHeadingOnly("Current Streak").setStyle(captionStyle);
        infoGroup.addHeading(stats.get("STREAK"), "STREAK").setStyle(infoStyle);
        captionGroup.addHeadingOnly("Best Level").setStyle(captionStyle);
        infoGroup.addHeading(stats.get("BEST_LEVEL"), "BEST_LEVEL").setStyle(infoStyle);
        captionGroup.addHeadingOnly("Best Streak").setStyle(captionStyle);
        infoGroup.addHeading(stats.get("BEST_STREAK"), "BEST_STREAK").setStyle(infoStyle);
        captionGroup.addHeadingOnly("Played").setStyle(captionStyle);
        infoGroup.addHeading(stats.get("PLAYED"), "PLAYED").setStyle(infoStyle);
        captionGroup.addHeadingOnly("Wins").setStyle(captionStyle);
        infoGroup.addHeading(stats.get("WINS"), "WINS").setStyle(infoStyle);
        captionGroup.addHeadingOnly("World Ranking").setStyle(captionStyle);
        // Rank starts as N/A; updateRank must run after this heading exists, because it looks the
        // label up by id.
        infoGroup.addHeading("N/A", "WORLD_RANK").setStyle(infoStyle);
        updateRank();
    }

    /**
     * Appends a piece set and saves the history; with five or more stored, the first entry is
     * dropped before appending, e.g. [a,b,c,d,e] plus f becomes [b,c,d,e,f].
     */
    private void addUsedPiece(String pieces) {
        // keep only the most recent entries
        if (usedPieces.size() >= 5) {
            ArrayList newList = new ArrayList();
            for (int i = 1; i < usedPieces.size(); ++i) {
                newList.add(usedPieces.get(i));
            }
            usedPieces = newList;
        }
        usedPieces.add(pieces);
        savePieceHistory();
    }

    /**
     * Adds a fixed square gap one theme unit wide; one is placed on each side of a vertical panel
     * inside a horizontal row to inset it from the edges.
     */
    private void addSpacer(ButtonPanel panel) {
        ControlGroup group = panel.addDefaultControl();
        group.setSpacing(0.0f);
        Size current = new Size(Theme.getUnit(), Theme.getUnit());
        group.addSpacer().setSize(current);
    }

    /**
     * Fills the lower part of the table in one of three states: a connection error with a retry
     * when offline, the Next Challenge card when a puzzle is loaded, or nothing while a fetch is
     * pending.
     */
    private void buildMainPanel(TableControl table) {
        // The reset button is hidden on every rebuild and shown again only with a loaded puzzle at
        // a level above 1, so it stays hidden offline and while loading.
        Widget resetButton = null;
        if (hasComponent("RESET_BUTTON")) {
            resetButton = getComponent("RESET_BUTTON");
            resetButton.setVisible(false);
        }
        if (!online) {
            ChessRules.buildConnectionError(table.addLayout(Axis.VERTICAL),
                    createAction(new ActionWrapper(new NewChallengeListener(this))));
        } else if (currentGame != null) {
            if (resetButton != null) {
                resetButton.setVisible(ValueUtils.parseInt(stats.get("LEVEL")) > 1);
            }
            ButtonPanel outer = table.addLayout(Axis.VERTICAL).addLayout(Axis.HORIZONTAL);
            addSpacer(outer);
            ButtonPanel nextChallenge = outer.addLayout(Axis.VERTICAL);
            nextChallenge.setLayoutPending(true);
            nextChallenge.setTitle("Next Challenge");
            nextChallenge.setBackgroundImage(ChessRules.getBackgroundImageName());
            nextChallenge.setBorder(2.0f, ChessRules.getOptions().getFrameColor());
            nextChallenge.setCornerRadius(8.0f);
            // Tapping anywhere on the card starts the puzzle through onStartTapped.
            nextChallenge.addClickAction(createAction(new ActionWrapper(new NextChallengeListener(this))));
            buildTrialBanner(nextChallenge);
            addSpacer(outer);
            ButtonPanel row = nextChallenge.addLayout(Axis.HORIZONTAL);
            row.setLayoutPending(true);
            ButtonPanel boardPanel = row.addLayout(Axis.VERTICAL);
            String fen = currentGame.get("ECM_FEN");
            // The side to play comes from the last character of the FEN string, compared
            // case-insensitively with W; it is passed to the board drawing and picks the Play As
            // text.
            boolean whiteToPlay = !"W".equals(fen.substring(fen.length() - 1).toUpperCase());
            // The board is drawn at half the page width, next to the info column.
            ChessPuzzles.drawPuzzleBoard(boardPanel, fen, getWidth() / 2.0f, whiteToPlay, 0.0f);
            ButtonPanel infoPanel = row.addLayout(Axis.VERTICAL);
            infoPanel.setLayoutPending(true);
            TextStyle captionStyle = getApp().getTheme().
                    getStyle("CONTAINER_TITLE_INSTRUCTION");
            TextStyle infoStyle = getApp().getTheme().getStyle("CAPTION");
            ButtonPanel labelRow = infoPanel.addLayout(Axis.HORIZONTAL);
            ControlGroup captionGroup = labelRow.addDefaultControl();
            captionGroup.setLayoutPending(true);
            ControlGroup infoGroup = labelRow.addDefaultControl();
            infoGroup.setLayoutPending(true);
            captionGroup.addHeadingOnly("Play As").setStyle(captionStyle);
            if (whiteToPlay) {
                infoGroup.addHeadingOnly("White").setStyle(infoStyle);
            } else {
                infoGroup.addHeadingOnly("Black").setStyle(infoStyle);
            }
            captionGroup.addHeadingOnly("Level").setStyle(captionStyle);
            infoGroup.addHeadingOnly(currentGame.get("ECM_LEVEL")).setStyle(infoStyle);
            // The Mate In row appears only when the options enable it.
            if (ChessRules.getOptions().isMateIn()) {
                captionGroup.addHeadingOnly("Mate In").setStyle(captionStyle);
                infoGroup.addHeadingOnly(currentGame.get("ECM_MATEIN")).setStyle(infoStyle);
            }
            ControlGroup group = infoPanel.addDefaultControl();
            group.setPlacement(Placement.PLACEMENT_EVEN);
            group.setLayoutPending(true);
            group.addHeadingOnly(ChessPuzzles.describeChallenge(currentGame)).setStyle(infoStyle);
            // The Play label gets no action here; the card's click action handles the tap.
            infoPanel.addDefaultControl().addInputOnly("Play");
        }
    }

    /**
     * Adds a lock icon and an expiry notice to the card when the flag is on and the device record
     * says the trial has expired. It relies on deviceRecord having been set by a reply handler
     * before the card is built.
     */
    private void buildTrialBanner(ButtonPanel nextChallenge) {
        if (ChessPuzzles.getApp().getOptions().isSoundEnabled()) {
            if ("Y".equals(deviceRecord.get("IS_EXPIRED"))) {
                ButtonPanel trial = nextChallenge.addLayout(Axis.HORIZONTAL);
                ControlGroup imgGroup = trial.addDefaultControl();
                Sprite lockImage = imgGroup.addToggleOnly("lock.svg");
                Size textSize = getTheme().getTextSize();
                lockImage.setSize(textSize);
                ControlGroup txtGroup = trial.addDefaultControl();
                Heading expiredText = txtGroup.addHeadingOnly("Your 48 hour trial has expired. Tap here to get the full version of the app.");
                expiredText.setStyle(getTheme().getStyle("CAPTION"));
                expiredText.setColour(ChessPuzzles.getHighlightColor());
            }
        }
    }

    /**
     * Picks the result slot of the rank query: it follows the puzzle query, and also the device
     * query when the flag is on, so it is slot 1 or 2. When no rank query was sent (fewer than
     * three games played), the count check fails and the previous rankRecord is kept.
     */
    private void onRankLoaded(ServerResponse serverResponse) {
        int rankResult = 1;
        if (ChessPuzzles.getApp().getOptions().isSoundEnabled()) {
            rankResult = 2;
        }
        if (serverResponse.getCount() > rankResult) {
            QueryResult qr = serverResponse.getResult(rankResult);
            if (qr.getRowCount() > 0L) {
                rankRecord = qr.getRow(0);
            }
        }
        updateRank();
    }

    /**
     * Reads the device row from result slot 1; when the reply holds only the puzzle result,
     * deviceRecord is left unchanged.
     */
    private void onDeviceRecordLoaded(ServerResponse serverResponse) {
        if (serverResponse.getCount() > 1) {
            QueryResult qr = serverResponse.getResult(1);
            if (qr.getRowCount() > 0L) {
                deviceRecord = qr.getRow(0);
            } else {
                // no row until the device's trial is started: read as not started
                deviceRecord = new KeyValueStore();
                deviceRecord.put("DVC_CC_DATE", "0000-00-00 00:00:00");
            }
        }
    }

    /**
     * Sets the streak to 0 and the level to 1, saves them, drops the current puzzle and its saved
     * id, updates the labels, then fetches again. Deleting the id file first makes fetchChallenge
     * pick a new level-1 puzzle instead of re-reading the old one.
     */
    private void resetLevel() {
        stats.put("STREAK", "0");
        stats.put("LEVEL", "1");
        ChessPuzzles.saveStats(stats);
        clearCurrentGame();
        showStats();
        fetchChallenge();
    }

    /**
     * Re-reads the puzzle whose ECM_ID is stored in the puzzle file. Results come back in order:
     * the puzzle at 0, the device row at 1 when the flag is on, and the rank count last once at
     * least three games have been played; onFetchResult and its helpers rely on these slots.
     */
    private void fetchSavedPuzzle() {
        ArrayList queries = new ArrayList();
        queries.add("select * from END_CHECKMATES where ECM_ID = " + WebUtils.quoteString(FileUtils.readFile(ChessPuzzles.puzzleFileName())));
        if (ChessPuzzles.getApp().getOptions().isSoundEnabled()) {
            queries.add(deviceQuery());
        }
        if (ValueUtils.parseInt(stats.get("PLAYED")) >= 3) {
            queries.add(rankQuery());
        }
        // The returned id is kept so onFetchResult can ignore replies to earlier requests.
        requestId = transact(queries, createAction(new ActionWrapper(new FetchResultListener(this))), "Fetching game..."
        );
    }

    // counts the active users ranked above the current one
    private String rankQuery() {
        String result = "";
        result += "select count(*) as RANK from USERS where USR_ACTIVE = 'Y' and USR_ID != ";
        result += WebUtils.quoteString(ChessRules.getOptions().getUserId());
        // Another user ranks higher with a greater level, or the same level and a greater streak,
        // or the same level and streak and a greater win ratio; the player's best level and best
        // streak are compared, not the current ones.
        result += " and (USR_LEVEL > ";
        String strLevel = WebUtils.quoteString(stats.get("BEST_LEVEL"));
        result += strLevel;
        result += " or ((USR_LEVEL = ";
        result += strLevel;
        result += " and USR_STREAK > ";
        String strStreak = WebUtils.quoteString(stats.get("BEST_STREAK"));
        result += strStreak;
        result += ") or (USR_LEVEL = ";
        result += strLevel;
        result += " and USR_STREAK = ";
        result += strStreak;
        result += " and (USR_WINS / USR_PLAYED) > ";
        // PLAYED is at least 3 whenever this query is built, so the divisor is never zero; e.g.
        // WINS 6 and PLAYED 8 gives 0.75.
        float ratio = (float)ValueUtils.parseInt(stats.get("WINS")) / ValueUtils.parseInt(stats.get("PLAYED"));
        result += ValueUtils.floatToString(ratio);
        result += ")))";
        return result;
    }

    /**
     * Fetches the device's trial start date and whether more than two days have passed since then
     * by the server's clock, keyed by the Android id.
     */
    private String deviceQuery() {
        String result = "";
        result += "select DVC_CC_DATE, (case when now() > date_add(DVC_CC_DATE, interval 2 day) then 'Y' else 'N' end) as IS_EXPIRED from DEVICES where DVC_DEVICE_ID = ";
        String id = AppHelper.getAndroidId();
        result += WebUtils.quoteString(id);
        return result;
    }

    /**
     * Writes RANK into the WORLD_RANK label, so the label must already exist when this runs.
     */
    private void updateRank() {
        if (rankRecord != null) {
            String strRank = "" + rankRecord.get("RANK");
            Widget rankLabel = getComponent("WORLD_RANK");
            rankLabel.setText(strRank);
        }
    }

    /**
     * Asks for one puzzle at the current level whose piece set differs from every recent entry,
     * lowest ecm_total first with ties broken at random. The device query rides along at slot 1
     * when the flag is on; no rank query is sent here.
     */
    private void pickNewPuzzle() {
        ArrayList queries = new ArrayList();
        String sql = "";
        sql += "select * from END_CHECKMATES where ECM_LEVEL = ";
        sql += WebUtils.quoteString(stats.get("LEVEL"));
        for (int i = 0; i < usedPieces.size(); ++i) {
            sql += " and ECM_PIECES != ";
            String pieces = (String)usedPieces.get(i);
            sql += WebUtils.quoteString(pieces);
        }
        sql += " order by ecm_total, rand() limit 1";
        queries.add(sql);
        if (ChessPuzzles.getApp().getOptions().isSoundEnabled()) {
            queries.add(deviceQuery());
        }
        requestId = transact(queries, createAction(new ActionWrapper(new SelectResultListener(this))), "Selecting game...");
    }

    /**
     * Deleting the id file makes the next fetchChallenge pick a new puzzle instead of reloading
     * this one.
     */
    private void clearCurrentGame() {
        FileUtils.deleteFile(ChessPuzzles.puzzleFileName());
        currentGame = null;
    }

    private void addInstructions() {
        ControlGroup group = addDefaultControl();
        group.setDirection(Orientation.DIRECTION_HORIZONTAL);
        Heading label = group.addHeadingOnly("Play the challenges. Win them in the required number of moves to increase your level. See how high you can get your level and streak.");
        label.setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
    }

    /**
     * Gate before play: with the flag on, an expired trial opens the full-version page, and a
     * device with the placeholder date gets a dialog to start the trial or upgrade. Expiry is
     * checked first. Otherwise, or with the flag off, the puzzle opens.
     */
    private void resumeContent() {
        if (ChessPuzzles.getApp().getOptions().isSoundEnabled()) {
            if ("Y".equals(deviceRecord.get("IS_EXPIRED"))) {
                pauseContent();
                return;
            }
            if ("0000-00-00 00:00:00".equals(deviceRecord.get("DVC_CC_DATE"))) {
                MessageBox message = createDialog("The lite version of Swift Chess gives you a 48 hour trial of Checkmate Challenge, after which you can get the full version to continue.");
                message.setTitle("48 Hour Trial");
                message.addButton("Start Trial").
                        addClickAction(createAction(new ActionWrapper(new StartTrialListener(this))));
                message.addButton("Get Full Version").
                        addClickAction(createAction(new ActionWrapper(new FullVersionListener(this))));
                message.addButton("Cancel");
                message.show();
                return;
            }
        }
        loadPuzzle();
    }

    /**
     * Pushes the full-version page as a sub-page instead of starting the puzzle.
     */
    private void pauseContent() {
        addSubPage(new FullVersionScreen());
    }

    /**
     * Stamps the trial start with the server time. The insert must run before the update so that
     * the row exists, and insert ignore leaves an existing row's date alone. No callback is given,
     * so deviceRecord keeps its old values until the next fetch.
     */
    private void recordTrialStart() {
        String sql = "";
        sql += "update DEVICES set DVC_CC_DATE = now() where DVC_DEVICE_ID = ";
        String id = AppHelper.getAndroidId();
        sql += WebUtils.quoteString(id);
        ArrayList queries = new ArrayList();
        // a device that has not started the trial may have no row for the update to write
        queries.add("insert ignore into DEVICES (DVC_DEVICE_ID, DVC_CC_DATE) values (" + WebUtils.quoteString(id) + ", '0000-00-00 00:00:00')");
        queries.add(sql);
        transact(queries, null, null);
    }

    /**
     * Builds a game from currentGame and opens it; when loadExercise fails, the puzzle and its
     * saved id are dropped and a new puzzle is fetched before the message shows.
     */
    private void loadPuzzle() {
        puzzle = new GameRecord();
        if (puzzle.loadExercise(currentGame)) {
            startPuzzleScreen();
        } else {
            clearCurrentGame();
            fetchChallenge();
            showMessageBox("Unfortunately this game is corrupted. Please try again.");
        }
    }

    /**
     * Hands the built game to a new PlayScreen and pushes that screen.
     */
    private void startPuzzleScreen() {
        PlayScreen nextScreen = new PlayScreen();
        nextScreen.setConfig(puzzle);
        ChessPuzzles.getApp().pushScreen(nextScreen);
    }

    /**
     * Copies every non-empty stats key into the label whose id equals the key. It runs only once
     * the LEVEL label exists, that is after the stats panel is built, and assumes each key has a
     * matching label.
     */
    private void showStats() {
        if (hasComponent("LEVEL")) {
            ArrayList keys = stats.keys();
            for (int index = 0; index < keys.size(); ++index) {
                String key = (String)keys.get(index);
                if (key.length() > 0) {
                    Widget label = getComponent(key);
                    label.setText(stats.get(key));
                }
            }
        }
    }

    /**
     * History is stored as entries joined with ~, the format savePieceHistory writes, so a~b reads
     * back as [a, b]; with no file the list starts empty.
     */
    private void loadPieceHistory() {
        if (FileUtils.fileExists(historyFileName())) {
            String text = FileUtils.readFile(historyFileName());
            usedPieces = StringUtils.splitKeepingInnerEmpty(text, "~");
        } else {
            usedPieces = new ArrayList();
        }
    }

    private void savePieceHistory() {
        String text = "";
        for (int i = 0; i < usedPieces.size(); ++i) {
            if (i > 0) {
                text += "~";
            }
            String pieces = (String)usedPieces.get(i);
            text += pieces;
        }
        FileUtils.saveFile(historyFileName(), text);
    }

    /**
     * One history file per user id, e.g. id 42 gives 42_puzzle_pieces.txt.
     */
    private String historyFileName() {
        String result = "" + ChessRules.getOptions().getUserId();
        result += "_puzzle_pieces.txt";
        return result;
    }

    @Override
    protected void onBuild() {
        // Starting online keeps the first rebuild from showing a connection error.
        online = true;
        loadPieceHistory();
        stats = new KeyValueStore();
        ChessPuzzles.loadStats(stats);
        addInstructions();
        addTable("CONTAINER_TABLE");
    }

    public void onStartTapped(ButtonPanel panel) {
        resumeContent();
    }

    /**
     * Handles the saved-puzzle reply. A row means the saved id still exists: it is kept, its id
     * rewritten and the rank slot read. No row means that puzzle is gone, so the file is cleared
     * and a new pick is requested under a fresh request id; a failed reply marks the screen
     * offline.
     */
    public void onFetchResult(ServerResponse serverResponse) {
        if (serverResponse.getRequestId() == requestId) {
            if (serverResponse.isOk()) {
                onDeviceRecordLoaded(serverResponse);
                QueryResult results = serverResponse.getResult(0);
                if (results.getRowCount() > 0L) {
                    currentGame = results.getRow(0);
                    FileUtils.saveFile(ChessPuzzles.puzzleFileName(), currentGame.get("ECM_ID"));
                    onRankLoaded(serverResponse);
                } else {
                    clearCurrentGame();
                    fetchChallenge();
                }
            } else {
                online = false;
            }
            refresh();
        }
    }

    @Override
    public void onChildClosed(Page page) {
        pendingAction = ((PlayScreen)page).getNextScreen();
    }

    /**
     * Asks for confirmation; only the Yes button carries an action, which leads to resetLevel.
     */
    public void onResetPressed(ButtonControl button) {
        MessageBox message = createDialog("Are you sure you want to reset your current level and streak?");
        message.addButton("Yes").
                addClickAction(createAction(new ActionWrapper(new ResetConfirmListener(this))));
        message.addButton("No");
        message.show();
    }

    /**
     * Handles the new-puzzle reply: it stores the row and its id, adds the piece set to the
     * history, and when the closed play screen asked for NEXT, goes straight through the trial
     * gate into the puzzle. pendingAction is cleared after any matched reply, even an empty or
     * failed one, and an empty result leaves currentGame null, so no card is shown.
     */
    public void onPuzzleLoaded(ServerResponse serverResponse) {
        if (serverResponse.getRequestId() == requestId) {
            if (serverResponse.isOk()) {
                QueryResult results = serverResponse.getResult(0);
                if (results.getRowCount() > 0L) {
                    onDeviceRecordLoaded(serverResponse);
                    currentGame = results.getRow(0);
                    FileUtils.saveFile(ChessPuzzles.puzzleFileName(), currentGame.get("ECM_ID"));
                    addUsedPiece(currentGame.get("ECM_PIECES"));
                    if (pendingAction != null) {
                        if ("NEXT".equals(pendingAction)) {
                            resumeContent();
                        }
                    }
                }
            } else {
                online = false;
            }
            pendingAction = null;
            refresh();
        }
    }

    public void onResetConfirmed(ButtonControl button) {
        resetLevel();
    }

    public void onGetFullVersion(ButtonControl button) {
        pauseContent();
    }

    /**
     * Stamps the trial start and opens the puzzle without waiting for the server write.
     */
    public void onStartTrial(ButtonControl button) {
        recordTrialStart();
        loadPuzzle();
    }

    /**
     * Clears the puzzle and rebuilds first so the old card disappears while loading. It then
     * reloads the saved puzzle if its id file exists, or picks a new one.
     */
    public void fetchChallenge() {
        currentGame = null;
        online = true;
        refresh();
        if (FileUtils.fileExists(ChessPuzzles.puzzleFileName())) {
            fetchSavedPuzzle();
        } else {
            pickNewPuzzle();
        }
    }

    /**
     * Rebuilds the table from the current fields. The stats panel goes first because it creates
     * RESET_BUTTON and WORLD_RANK, which buildMainPanel and updateRank look up by id.
     */
    public void refresh() {
        TableControl table = (TableControl)getContainer("CONTAINER_TABLE");
        table.relayout();
        buildStatsPanel(table);
        buildMainPanel(table);
        table.rebuildRows();
    }

    @Override
    protected void onShow() {
        ChessPuzzles.trackEvent("Checkmate Challenge");
        // A new refresh listener is registered with the app on every show.
        ChessPuzzles.getApp().addListener(createAction(new ActionWrapper(new RefreshListener(this))));
        ChessPuzzles.loadStats(stats);
        // A puzzle still reported as started when this screen shows costs the player the current
        // streak.
        if (ChessPuzzles.isPuzzleStarted()) {
            stats.put("STREAK", "0");
            ChessPuzzles.saveStats(stats);
        }
        // A level below 1 is raised to 1, so queries and the reset-button check never see level 0.
        if (ValueUtils.parseInt(stats.get("LEVEL")) < 1) {
            stats.put("LEVEL", "1");
            ChessPuzzles.saveStats(stats);
        }
        showStats();
        // Fetches only when no puzzle is in memory or its id file was removed; otherwise the
        // current card is kept.
        if (currentGame == null || !FileUtils.fileExists(ChessPuzzles.puzzleFileName())) {
            fetchChallenge();
        }
    }
}
