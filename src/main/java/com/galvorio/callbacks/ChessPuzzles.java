package com.galvorio.callbacks;

import android.os.Bundle;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameTimer;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppConfig;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ImagePickerActivity;
import com.galvorio.ui.Page;
import com.galvorio.ui.Point2;
import com.galvorio.ui.Size;
import com.galvorio.ui.Trigger;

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
}
