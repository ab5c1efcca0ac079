package com.galvorio.callbacks;

import android.os.Bundle;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameTimer;
import com.galvorio.chess.Piece;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppConfig;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ColorValue;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.DbRequest;
import com.galvorio.ui.ImagePickerActivity;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Point2;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.Trigger;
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
				Sprite tile = board.addToggleOnly((row + col) % 2 == 0 ? ChessRules.getBoard().getTileImage() : ChessRules.getBoard().getYellowTileImage());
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
		return ChessRules.getBoard().getHighlightColor();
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
		private SettingsScreen header;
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
			if (result.isOk() && result.getLastValue() > 0) {
				stats = result.getRow(0);
			}
		}
	}
}
