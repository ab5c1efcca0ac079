package com.galvorio.callbacks;

import android.os.Bundle;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameTimer;
import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.chess.PieceType;
import com.galvorio.chess.Position;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppConfig;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ColorValue;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.DbRequest;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.ImagePickerActivity;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Point2;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher activity. It builds the app state, the header and the page stack below it, and holds
 * the app-wide helpers the screens call.
 */
public class ChessPuzzles extends ImagePickerActivity {

	private static App app;

	public static App getApp() {
		return app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.setActivity(this);
		ChessRules.setContext(new GameTimer());
		app = new App();
		AppHelper.setAppState(app);
		setContentView(app.getFrame());
		app.start();
		app.maybeShowRatePrompt();
	}

	/**
	 * Options are saved as they are changed and every page reads them when it draws, so closing the
	 * options page has nothing left to apply.
	 */
	public static void applyOptions() {
	}

	/**
	 * Stand-in for the sign-in service, the body of the login trigger (TrialTimeoutTask). The app
	 * state gives no encryption key, so requests go on the plain path with no session to sign in to.
	 */
	public static void logIn() {
	}

	/**
	 * The difficulty name of an END_GAME rating code, as GameOptions names and codes them.
	 */
	public static String difficultyName(String rating) {
		if ("E".equals(rating)) {
			return "Easy";
		} else {
			if ("M".equals(rating)) {
				return "Medium";
			} else {
				if ("H".equals(rating)) {
					return "Hard";
				} else {
					return "Extreme";
				}
			}
		}
	}

	// Game browser

	/**
	 * Draws a board thumbnail of the FEN's placement into the panel: a tile for each square and a
	 * sprite for each piece, squares of (width - 2 * border) / 8, white at the bottom unless
	 * whiteAtBottom is false.
	 */
	public static void drawPuzzleBoard(ButtonPanel panel, String fen, float width, boolean whiteAtBottom, float border) {
		ControlGroup board = panel.addDefaultControl();
		board.setPlacement(Placement.PLACEMENT_NONE);
		// The group's extent is its children's span plus the spacing on each side.
		board.setSpacing(border);
		float square = (width - 2 * border) / ChessRules.getBoardSize();
		for (int row = 0; row < ChessRules.getBoardSize(); row++) {
			for (int col = 0; col < ChessRules.getBoardSize(); col++) {
				// a1 (col 0, row 0) is a dark square.
				Sprite tile = board.addToggleOnly((row + col) % 2 == 0 ? ChessRules.getOptions().getTileImage() : ChessRules.getOptions().getYellowTileImage());
				placeOnBoard(tile, col, row, square, border, whiteAtBottom);
			}
		}
		// The placement is the text up to the first space, rank 8 first, ranks split by '/'.
		int row = ChessRules.getBoardSize() - 1;
		int col = 0;
		for (int i = 0; i < fen.length() && fen.charAt(i) != ' '; i++) {
			char c = fen.charAt(i);
			if (c == '/') {
				row--;
				col = 0;
			} else if (Character.isDigit(c)) {
				col += c - '0';
			} else if (col < ChessRules.getBoardSize() && row >= 0) {
				Piece piece = ChessRules.createPiece(ChessRules.parsePieceType("" + c));
				piece.setUppercase(Character.isUpperCase(c));
				placeOnBoard(board.addToggleOnly(ChessRules.getPieceImageName(piece)), col, row, square, border, whiteAtBottom);
				col++;
			}
		}
	}

	private static void placeOnBoard(Sprite sprite, int col, int row, float square, float border, boolean whiteAtBottom) {
		int x = whiteAtBottom ? col : ChessRules.getBoardSize() - 1 - col;
		int y = whiteAtBottom ? ChessRules.getBoardSize() - 1 - row : row;
		sprite.setSize(new Size(square, square));
		sprite.setPosition(new Point2(border + (x + 0.5f) * square, border + (y + 0.5f) * square));
	}

	/**
	 * Colour of the "Full Version Only" notices.
	 */
	public static ColorValue getHighlightColor() {
		return ChessRules.getOptions().getHighlightColor();
	}

	/**
	 * Notes that a screen was opened. The app has no analytics service, so it goes to the log.
	 */
	public static void trackEvent(String event) {
		AppHelper.logDebug(event, "ChessPuzzles");
	}

	/**
	 * Opens the store's page of the full version.
	 */
	public static void openStoreLink() {
		WebUtils.openUrl("market://details?id=" + app.getStorePackage());
	}

	/**
	 * The app state the screens share: options, the page stack under the header, and the listener
	 * of the page on show.
	 */
	public static class App extends AppConfig {

		private GameOptions options;
		private HeaderBar header;
		private ArrayList pages;
		private boolean loggedIn;

		App() {
			super();
			setAppName("ChessPuzzles");
			setStorePackage(getActivity().getString(R.string.full_version_package));
			pages = new ArrayList();
			options = new GameOptions();
		}

		private void start() {
			header = new HeaderBar();
			getFrame().addView(header.getRootView());
			header.display();
			header.setSize(new Size(AppHelper.getScreenSize().width, header.getLayoutHeight()), true);
			header.setPosition(new Point2(AppHelper.getScreenSize().width / 2, header.getLayoutHeight() / 2));
			header.setForceVisible(true);
			getStats();
			pushScreen(new MenuScreen());
		}

		public GameOptions getOptions() {
			return options;
		}

		/**
		 * After a user is picked: that user's game options, lite again until a licence says otherwise.
		 */
		public void refreshState() {
			options = new GameOptions();
			header.display();
		}

		public void setLoggedIn(boolean loggedIn) {
			this.loggedIn = loggedIn;
		}

		/**
		 * The page on show registers here to be refreshed when the options page closes.
		 */
		public void addListener(Trigger trigger) {
			header.setCallback(trigger);
		}

		/**
		 * Shows the page below the header, in place of the one on top, which stays on the stack.
		 */
		public void pushScreen(Page page) {
			Page top = currentPage();
			if (top != null) {
				top.detach();
			}
			pages.add(page);
			page.addBinding(page.createAction(new ActionWrapper(new ScreenClosedTask(this))));
			getFrame().addView(page.getRootView());
			float headerHeight = header.getLayoutHeight();
			Size size = new Size(AppHelper.getScreenSize().width, AppHelper.getScreenSize().height - headerHeight);
			page.setSize(size, false);
			page.setPosition(new Point2(size.width / 2, headerHeight + size.height / 2));
			page.display();
			header.refresh();
		}

		/**
		 * Closes the page on top; its close binding shows the one below.
		 */
		public void popScreen() {
			Page top = currentPage();
			if (top != null) {
				top.close();
			}
		}

		/**
		 * Whether the page closed itself or was popped, the page below it is shown again and told which
		 * page closed before its onShow runs.
		 */
		public void onScreenClosed(Page page) {
			if (pages.remove(page) && currentPage() != null) {
				Page below = currentPage();
				if (below.getRootView().getParent() == null) {
					getFrame().addView(below.getRootView());
				}
				below.returnFrom(page);
				// Told of the closed page, the one below may have pushed another (the course's next game).
				if (currentPage() == below) {
					below.display();
				}
			}
			header.refresh();
		}

		public Page currentPage() {
			if (pages.isEmpty()) {
				return null;
			}
			return (Page) pages.get(pages.size() - 1);
		}

		public int getStackSize() {
			return pages.size();
		}

		// Game browser

		private KeyValueStore stats;

		/**
		 * The game count the browser shows. It is loaded on the first call, so it is null until
		 * the server has answered.
		 */
		public KeyValueStore getStats() {
			if (stats == null) {
				Trigger trigger = new Trigger();
				trigger.setAction(new ActionWrapper(new StatsLoadedAction(this)));
				new DbRequest().queryWithCallback("select count(*) as GAME_COUNT from END_GAME", trigger);
			}
			return stats;
		}

		public void onStatsLoaded(QueryResult result) {
			if (result.isOk() && result.getRowCount() > 0) {
				stats = result.getRow(0);
			}
		}
	}

	// Best moves

	/**
	 * The best score for the side to move: the fastest mate if a move wins, else 0 if a move draws,
	 * else the longest resistance. Scores 3, 1, 0 give 1; 0, -2 give 0; -1, -4 give -4. An empty
	 * list gives 0.
	 */
	public static int getBestScore(ArrayList moves) {
		int fastest = 0;
		int longest = 0;
		boolean draw = false;
		for (int i = 0; i < moves.size(); i++) {
			int count = ((MoveState) moves.get(i)).getCount();
			if (count > 0) {
				if (fastest == 0 || count < fastest) {
					fastest = count;
				}
			} else if (count == 0) {
				draw = true;
			} else if (count < longest) {
				longest = count;
			}
		}
		if (fastest > 0) {
			return fastest;
		}
		return draw ? 0 : longest;
	}

	/**
	 * The moves with the given score, in list order.
	 */
	public static ArrayList getBestMoves(ArrayList moves, int score) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < moves.size(); i++) {
			if (((MoveState) moves.get(i)).getCount() == score) {
				result.add(moves.get(i));
			}
		}
		return result;
	}

	/**
	 * Reads a four-character code, origin square then destination square ("e2e4"), into the move's
	 * squares; false, with the move untouched, for anything else.
	 */
	public static boolean parseMoveCode(MoveState move, String code) {
		if (code.length() != 4 || "abcdefgh".indexOf(code.charAt(0)) < 0 || "12345678".indexOf(code.charAt(1)) < 0
				|| "abcdefgh".indexOf(code.charAt(2)) < 0 || "12345678".indexOf(code.charAt(3)) < 0) {
			return false;
		}
		move.setStartPosition(ChessRules.parseSquare(code.substring(0, 2)));
		move.setEndPosition(ChessRules.parseSquare(code.substring(2, 4)));
		return true;
	}

	/**
	 * A move by its code ("e7e8") and promotion letter ("Q", "q" or "") on the board it is played
	 * on, with the moved piece's type, the captured piece (the passed pawn for en passant, which
	 * also locks the move) and the promotion; null when the code is no move of a piece on the board.
	 */
	private static MoveState readBoardMove(String code, String promotion, ArrayList squares) {
		MoveState move = new MoveState();
		if (!parseMoveCode(move, code) || ChessRules.getTileAt(move.getStartPosition(), squares).isEmpty()) {
			return null;
		}
		Piece mover = ChessRules.getTileAt(move.getStartPosition(), squares).getPiece();
		move.setMovedType(mover.getPieceType());
		PieceSlot target = ChessRules.getTileAt(move.getEndPosition(), squares);
		if (!target.isEmpty()) {
			move.setCapturedPiece(target.getPiece());
		} else if (mover.getPieceType() == PieceType.PAWN && move.getStartPosition().getCol() != move.getEndPosition().getCol()) {
			// A pawn moving sideways onto an empty square takes the pawn beside its origin.
			Position passed = move.getEndPosition();
			passed.setRow(move.getStartPosition().getRow());
			move.setCapturedPiece(ChessRules.getTileAt(passed, squares).getPiece());
			move.setEnPassant(true);
		}
		if (promotion.length() > 0) {
			move.setPromotionType(ChessRules.parsePieceType(promotion));
		}
		return move;
	}

	/**
	 * Moves of a tablebase's GetBestMoves reply, one line per move inside the SOAP envelope:
	 * "Qh1-h8 M1" (the mover mates in 1), "e7-e8Q 0" (draw), "Kb6-c6 -M3" (the mover is mated in 3).
	 */
	public static ArrayList parseResultMoves(String body, ArrayList squares) {
		ArrayList result = new ArrayList();
		Matcher line = Pattern.compile("[KQRBN]?([a-h][1-8])[-x:]([a-h][1-8])([QRBN]?) +(-?)(M?)(\\d+)").matcher(body);
		while (line.find()) {
			MoveState move = readBoardMove(line.group(1) + line.group(2), line.group(3), squares);
			if (move != null) {
				int count = "M".equals(line.group(5)) ? ValueUtils.parseInt(line.group(6)) : 0;
				move.setCount("-".equals(line.group(4)) ? -count : count);
				result.add(move);
			}
		}
		return result;
	}

	/**
	 * Moves of a tablebase's JSON reply: "moves" maps each move ("h1h8", "e7e8q") to the position
	 * after it, seen by the opponent: wdl below 0 (or checkmate) the mover wins, above 0 it loses;
	 * dtm counts half-moves to mate. After-position dtm -2 gives a mate in 2, dtm 3 mated in 2.
	 */
	public static ArrayList parseMovesMap(HashMap json, ArrayList squares) {
		ArrayList result = new ArrayList();
		HashMap moves = (HashMap) json.get("moves");
		ArrayList codes = new ArrayList(moves.keySet());
		for (int i = 0; i < codes.size(); i++) {
			String code = (String) codes.get(i);
			MoveState move = code.length() < 4 ? null : readBoardMove(code.substring(0, 4), code.substring(4), squares);
			if (move != null) {
				HashMap after = (HashMap) moves.get(code);
				int wdl = after.get("wdl") instanceof Number ? ((Number) after.get("wdl")).intValue() : 0;
				int dtm = after.get("dtm") instanceof Number ? Math.abs(((Number) after.get("dtm")).intValue()) : 0;
				if (Boolean.TRUE.equals(after.get("checkmate")) || wdl < 0) {
					move.setCount((dtm + 2) / 2);
				} else if (wdl > 0) {
					move.setCount(-((dtm + 1) / 2));
				}
				result.add(move);
			}
		}
		return result;
	}

	/**
	 * Moves of a BEST_MOVES text, as saveBestMoves writes it: "code:score" entries apart by one
	 * space, the code with a lower-case promotion letter, e.g. "h1h8:1 b6c7:2 e7e8q:0 a7a8n:-3".
	 */
	public static ArrayList parseMoveList(String text, ArrayList squares) {
		ArrayList result = new ArrayList();
		String[] entries = text.split(" ");
		for (int i = 0; i < entries.length; i++) {
			int colon = entries[i].indexOf(':');
			MoveState move = colon < 4 ? null : readBoardMove(entries[i].substring(0, 4), entries[i].substring(4, colon), squares);
			if (move != null) {
				move.setCount(ValueUtils.parseInt(entries[i].substring(colon + 1)));
				result.add(move);
			}
		}
		return result;
	}

	/**
	 * Stores one position's moves in BEST_MOVES under its stripped FEN, in the text parseMoveList
	 * reads. Nothing waits for the answer.
	 */
	public static void saveBestMoves(String fen, ArrayList moves) {
		String text = "";
		for (int i = 0; i < moves.size(); i++) {
			MoveState move = (MoveState) moves.get(i);
			if (i > 0) {
				text += " ";
			}
			text += ChessRules.squareName(move.getStartPosition()) + ChessRules.squareName(move.getEndPosition());
			if (move.isPromotion()) {
				text += ChessRules.pieceToLetter(move.getPromotionType()).toLowerCase();
			}
			text += ":" + ValueUtils.intToString(move.getCount());
		}
		new DbRequest().query("insert into BEST_MOVES (BST_FEN, BST_MOVES) values (" + WebUtils.quoteString(fen) + "," + WebUtils.quoteString(text) + ")");
	}

	/**
	 * saveBestMoves for every stripped FEN of the map.
	 */
	public static void saveAllBestMoves(HashMap movesByFen) {
		ArrayList keys = new ArrayList(movesByFen.keySet());
		for (int i = 0; i < keys.size(); i++) {
			saveBestMoves((String) keys.get(i), (ArrayList) movesByFen.get(keys.get(i)));
		}
	}

	// Checkmate challenge

	/**
	 * The current user's file holding the ECM_ID of the challenge on offer; it is deleted once the
	 * challenge is played to the end, so the next one is picked.
	 */
	public static String puzzleFileName() {
		return ChessRules.getOptions().getUserId() + "_puzzle.txt";
	}

	private static String statsFileName() {
		return ChessRules.getOptions().getUserId() + "_puzzle_stats.txt";
	}

	private static String startedFileName() {
		return ChessRules.getOptions().getUserId() + "_puzzle_started.txt";
	}

	/**
	 * Fills the store with the current user's LEVEL, STREAK, BEST_LEVEL, BEST_STREAK, PLAYED and WINS,
	 * and no other key. A value never stored is "0"; ChallengeScreen raises a LEVEL below 1 to 1.
	 */
	public static void loadStats(KeyValueStore stats) {
		stats.clear();
		if (FileUtils.fileExists(statsFileName())) {
			stats.load(FileUtils.readFile(statsFileName()));
		}
		String[] keys = {"LEVEL", "STREAK", "BEST_LEVEL", "BEST_STREAK", "PLAYED", "WINS"};
		for (int i = 0; i < keys.length; i++) {
			if (stats.get(keys[i]) == null) {
				stats.put(keys[i], "0");
			}
		}
	}

	/**
	 * Saves the store to the current user's file, and the best level, best streak, wins and plays to
	 * the user's USERS row, which the world ranking compares.
	 */
	public static void saveStats(KeyValueStore stats) {
		FileUtils.saveFile(statsFileName(), stats.toString());
		String sql = "update USERS set USR_LEVEL = " + WebUtils.quoteString(stats.get("BEST_LEVEL"));
		sql += ", USR_STREAK = " + WebUtils.quoteString(stats.get("BEST_STREAK"));
		sql += ", USR_WINS = " + WebUtils.quoteString(stats.get("WINS"));
		sql += ", USR_PLAYED = " + WebUtils.quoteString(stats.get("PLAYED"));
		sql += " where USR_ID = " + WebUtils.quoteString(ChessRules.getOptions().getUserId());
		new DbRequest().query(sql);
	}

	/**
	 * Set from the first move of a challenge until it is played to the end: a challenge left
	 * unfinished costs the streak.
	 */
	public static boolean isPuzzleStarted() {
		return FileUtils.fileExists(startedFileName());
	}

	public static void onPuzzleStarted() {
		FileUtils.saveFile(startedFileName(), "Y");
	}

	/**
	 * Records a challenge played to the end. A win (mate in the required number of moves) raises the
	 * level and the streak by one, and the best level and best streak with them; anything else ends
	 * the streak. The challenge is then done: the next visit picks a new one.
	 */
	public static void updateProgress(ScoreTracker tracker, GameRecord game) {
		KeyValueStore stats = new KeyValueStore();
		loadStats(stats);
		stats.put("PLAYED", ValueUtils.intToString(ValueUtils.parseInt(stats.get("PLAYED")) + 1));
		if (tracker.getPercentage() == 100) {
			int level = ValueUtils.parseInt(stats.get("LEVEL")) + 1;
			int streak = ValueUtils.parseInt(stats.get("STREAK")) + 1;
			stats.put("LEVEL", ValueUtils.intToString(level));
			stats.put("STREAK", ValueUtils.intToString(streak));
			stats.put("WINS", ValueUtils.intToString(ValueUtils.parseInt(stats.get("WINS")) + 1));
			if (level > ValueUtils.parseInt(stats.get("BEST_LEVEL"))) {
				stats.put("BEST_LEVEL", ValueUtils.intToString(level));
			}
			if (streak > ValueUtils.parseInt(stats.get("BEST_STREAK"))) {
				stats.put("BEST_STREAK", ValueUtils.intToString(streak));
			}
		} else {
			stats.put("STREAK", "0");
		}
		saveStats(stats);
		FileUtils.deleteFile(puzzleFileName());
		FileUtils.deleteFile(startedFileName());
	}

	/**
	 * "Checkmate the black king in two moves." for a challenge whose player is White; the number of
	 * moves only when the Show Challenges Mate In option is on.
	 */
	public static String describeChallenge(KeyValueStore challenge) {
		String fen = challenge.get("ECM_FEN");
		String result = "Checkmate the ";
		if ("W".equals(fen.substring(fen.length() - 1).toUpperCase())) {
			result += "white king";
		} else {
			result += "black king";
		}
		if (ChessRules.getOptions().isMateIn()) {
			int moves = ValueUtils.parseInt(challenge.get("ECM_MATEIN"));
			result += " in " + ChessRules.numberWord(moves) + " move";
			if (moves != 1) {
				result += "s";
			}
		}
		return result + ".";
	}

	// Course points and results

	/**
	 * Course points for a result: 0 when it misses the goal (a loss, or a draw when the goal is to
	 * win; a win meets a draw goal too), else pct * moves / 10 less a point for every ten seconds,
	 * never below 0. pct * moves / 10 is five times the summary's score (2 a fastest move, 1 on the
	 * retry), so a fastest move is worth 10. Example: 100% in 6 moves in 45 seconds gives 60 - 4 = 56.
	 * Callers that pass "W" for a stored best get back the points it was stored with, because only a
	 * result that meets the goal is stored for a course (saveResult).
	 */
	public static int computeScore(int pct, long tenths, int moves, String result, boolean drawGoal) {
		if (!"W".equals(result) && !(drawGoal && "D".equals(result))) {
			return 0;
		}
		int points = pct * moves / 10 - (int) (tenths / 100);
		return points < 0 ? 0 : points;
	}

	/**
	 * Ranks W before D before L (anything else reads as L): below 0 when result is better than
	 * oldResult, 0 when they rank the same, above 0 when it is worse.
	 */
	public static int compareResults(String result, String oldResult) {
		return resultRank(result) - resultRank(oldResult);
	}

	private static int resultRank(String result) {
		if ("W".equals(result)) {
			return 0;
		}
		return "D".equals(result) ? 1 : 2;
	}

	/**
	 * Whether a result beats the stored best, cmp being compareResults(result, oldResult): a better
	 * result wins; with the same result a higher score; with the same score a faster win. oldResult
	 * is weighed through cmp.
	 */
	public static boolean isNewHighScore(int pct, int oldPct, int cmp, String oldResult, long time, long oldTime, String result) {
		if (cmp != 0) {
			return cmp < 0;
		}
		if (pct != oldPct) {
			return pct > oldPct;
		}
		return "W".equals(result) && time < oldTime;
	}

	/**
	 * Counts a play in the user's USER_GAMES row and, when the result beats the stored best in
	 * savedRow, stores it in the x columns: "C" for a course or puzzle, else the mode's code. A
	 * course compares points (as buildFinishText does), other games isNewHighScore; a stored time of
	 * 0 means nothing is stored yet. savedRow is only read.
	 */
	public static void saveResult(GameRecord cfg, int pct, KeyValueStore savedRow, String result, long time, int moves) {
		String suffix = cfg.isCourse() || cfg.isExercise() ? "C" : app.getOptions().getModeCode();
		int oldPct = ValueUtils.parseInt(savedRow.get("USG_SCORE_" + suffix));
		long oldTime = ValueUtils.parseLong(savedRow.get("USG_TIME_" + suffix));
		int oldMoves = ValueUtils.parseInt(savedRow.get("USG_MOVES_" + suffix));
		String oldResult = savedRow.get("USG_RESULT_" + suffix);
		int points = computeScore(pct, time, moves, result, cfg.isDraw());
		boolean best;
		if (cfg.isCourse()) {
			best = points > computeScore(oldPct, oldTime, oldMoves, "W", cfg.isDraw());
		} else {
			best = oldTime == 0 || isNewHighScore(pct, oldPct, compareResults(result, oldResult), oldResult, time, oldTime, result);
		}
		String sql = "update USER_GAMES set USG_COUNT = USG_COUNT + 1, USG_DATE = now()";
		if (best) {
			sql += ", USG_SCORE_" + suffix + " = " + WebUtils.quoteString(ValueUtils.intToString(pct));
			sql += ", USG_TIME_" + suffix + " = " + WebUtils.quoteString(ValueUtils.longToString(time));
			sql += ", USG_MOVES_" + suffix + " = " + WebUtils.quoteString(ValueUtils.intToString(moves));
			sql += ", USG_RESULT_" + suffix + " = " + WebUtils.quoteString(result);
			sql += ", USG_POINTS_" + suffix + " = " + WebUtils.quoteString(ValueUtils.intToString(points));
		}
		sql += " where USG_USR_ID = " + WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());
		sql += " and USG_GAME_ID = " + WebUtils.quoteString(cfg.getId());
		new DbRequest().query(sql);
	}
}
