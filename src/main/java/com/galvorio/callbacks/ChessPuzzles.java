package com.galvorio.callbacks;

import android.os.Bundle;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameTimer;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppConfig;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.DbRequest;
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
		String suffix = cfg.isLoaded() || cfg.isEndgame() ? "C" : app.getOptions().getModeCode();
		int oldPct = ValueUtils.parseInt(savedRow.get("USG_SCORE_" + suffix));
		long oldTime = ValueUtils.parseLong(savedRow.get("USG_TIME_" + suffix));
		int oldMoves = ValueUtils.parseInt(savedRow.get("USG_MOVES_" + suffix));
		String oldResult = savedRow.get("USG_RESULT_" + suffix);
		int points = computeScore(pct, time, moves, result, cfg.isDraw());
		boolean best;
		if (cfg.isLoaded()) {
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
		sql += " where USG_USR_ID = " + WebUtils.quoteString(ChessRules.getContext().getOptions().getProfileName());
		sql += " and USG_GAME_ID = " + WebUtils.quoteString(cfg.getId());
		new DbRequest().query(sql);
	}
}
