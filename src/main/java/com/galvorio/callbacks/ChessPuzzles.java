package com.galvorio.callbacks;

import android.os.Bundle;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameTimer;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppConfig;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.DbRequest;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.ImagePickerActivity;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Page;
import com.galvorio.ui.Point2;
import com.galvorio.ui.Size;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.WebUtils;

import java.util.ArrayList;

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
	 * The app state the screens share: options, the page stack under the header, and the listener
	 * of the page on show.
	 */
	public static class App extends AppConfig {

		private GameOptions options;
		private SettingsScreen header;
		private ArrayList pages;
		private boolean loggedIn;

		App() {
			super();
			setAppName("ChessPuzzles");
			pages = new ArrayList();
			options = new GameOptions();
		}

		private void start() {
			header = new SettingsScreen();
			getFrame().addView(header.getRootView());
			header.display();
			header.setSize(new Size(AppHelper.getScreenSize().width, header.init()), true);
			header.setPosition(new Point2(AppHelper.getScreenSize().width / 2, header.init() / 2));
			header.setForceVisible(true);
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
			float headerHeight = header.init();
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
				below.showPage(page);
				below.display();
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
	}

	// Checkmate challenge

	/**
	 * The current user's file holding the ECM_ID of the challenge on offer; it is deleted once the
	 * challenge is played to the end, so the next one is picked.
	 */
	public static String puzzleFileName() {
		return ChessRules.getBoard().getProfileName() + "_puzzle.txt";
	}

	private static String statsFileName() {
		return ChessRules.getBoard().getProfileName() + "_puzzle_stats.txt";
	}

	private static String startedFileName() {
		return ChessRules.getBoard().getProfileName() + "_puzzle_started.txt";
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
		sql += " where USR_ID = " + WebUtils.quoteString(ChessRules.getBoard().getProfileName());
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
		if (ChessRules.getBoard().isCoordinates()) {
			int moves = ValueUtils.parseInt(challenge.get("ECM_MATEIN"));
			result += " in " + ChessRules.number(moves) + " move";
			if (moves != 1) {
				result += "s";
			}
		}
		return result + ".";
	}
}
