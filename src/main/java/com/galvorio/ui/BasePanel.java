/*
 * Builds a panel as a rounded root frame that holds a content frame, with a title banner, a title
 * heading and an instruction heading placed above the content. Width, height and origin are kept
 * as floats and only pushed to the Android views by applyLayout. applyLayout moves the content
 * below the title band and, when scrolling is on, puts it inside a horizontal scroll view as wide
 * as the children. Subclasses supply setup, children's size and update hooks, and refresh reruns
 * the view, title and background layout before calling onSizeChanged. The click handler and the
 * loading overlay are created only when first needed.
 */
package com.galvorio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public abstract class BasePanel {
	private Page owner;
	private FrameLayout content;
	private SubtitleView loadingView;
	/**
	 * Flag that callers read and write; setFixedSize clears it.
	 */
	private boolean layoutPending;
	private Trigger listener;
	private String text = "";
	private HorizontalScrollView scrollView;
	private BasePanel parentPanel;
	private AppConfig app = AppHelper.getAppState();
	/**
	 * Filled by addClickAction; an action with no result of its own gets this panel as its result.
	 */
	ArrayList clickActions = new ArrayList();
	/**
	 * Its initialiser reads app, so this field must stay declared after app.
	 */
	protected RoundedFrame root = new RoundedFrame(app.getActivity());
	private boolean scrollable;
	private float width;
	private float height;
	private Sprite banner;
	private Heading titleView;
	private Sprite background;
	private Heading instructionView;
	private float originY;
	private float originX;
	/**
	 * Set to true by setFixedSize and never cleared in this class.
	 */
	private boolean fixedSizeSet;
	private float fixedSize;
	/**
	 * Becomes true on the first setTitle; while false the title takes no height or width in any
	 * size calculation.
	 */
	private boolean titleShown;

	public BasePanel() {
		// Zero-sized layout params are placeholders; applyLayout writes into them and needs them
		// to exist.
		root.setPadding(0, 0, 0, 0);
		root.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

		content = new FrameLayout(app.getActivity());
		content.setPadding(0, 0, 0, 0);
		content.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

		root.addView(content);
		scrollable = false;
		layoutPending = false;
		background = null;
		originX = 0f;
		originY = 0f;
		// Width and height both start from the screen's width.
		width = AppHelper.getScreenSize().width;
		height = AppHelper.getScreenSize().width;
		fixedSizeSet = false;
		fixedSize = 0;

		titleShown = false;
		// Banner, title and instruction go on root rather than content, so they stay above the
		// content area and out of any scroll view.
		banner = new Sprite();
		banner.setVisible(false);
		banner.attachTo(root);

		titleView = new Heading();
		titleView.setVisible(false);
		titleView.attachTo(root);

		instructionView = new Heading();
		instructionView.setVisible(false);
		instructionView.setStyle(app.getTheme().getStyle(
				"CONTAINER_TITLE_INSTRUCTION"));
		instructionView.attachTo(root);
		// The subclass hook runs inside this constructor, before the subclass's own field
		// initialisers and constructor body have run.
		init();
		// First layout: no title is shown yet, so the content starts at y 0 and fills the full
		// height.
		applyLayout();
	}

	private float getTitleHeight() {
		return titleShown ? titleView.getSize().height : 0;
	}

	private float getTitleWidth() {
		return titleShown ? titleView.getSize().width : 0;
	}

	/**
	 * Sizes the views first, then places the titles and banner, then refits the background to the
	 * content area.
	 */
	private void relayout() {
		applyLayout();
		layoutTitles();
		layoutBackground();
	}

	private void layoutTitles() {
		// Centres the title half its size in from the top-left, shifted right by one theme unit.
		titleView.setPosition(new Point2(Theme.getUnit() + 
				titleView.getSize().width / 2f, titleView
				.getSize().height / 2f));
		// Right-aligns the instruction on the title's row with one unit of margin. For example,
		// width 300, unit 10 and an instruction 80 wide put its centre at 300 - 40 - 10 = 250.
		instructionView.setPosition(new Point2(getWidth()
				- instructionView.getSize().width / 2 - Theme.getUnit(),
				titleView.getPosition().y));
		banner.setText(getApp().getTheme().getContainerImageName());
		// The banner spans the full panel width at the title's height.
		banner.setSize(new Size(getWidth(), titleView.getSize().height));
		banner.setPosition(new Point2(banner.getSize().width / 2f, banner
				.getSize().height / 2f));
	}

	private void layoutBackground() {
		if (background != null) {
			background.setSize(new Size(getWidth(), getContentHeight()));
			background.setPosition(new Point2(getWidth() / 2f,
					getContentHeight() / 2f));
			// A view can have only one parent, so the background is detached before it is re-added
			// at index 0, behind every other content child.
			ViewGroup parent = (ViewGroup) (background.getContainer().getParent());
			parent.removeView(background.getContainer());
			content.addView(background.getContainer(), 0);
		}
	}

	public void notifyListener() {
		if (listener != null)
			listener.fire();
	}

	public abstract void onUpdate();

	public String getText() {
		return text;
	}

	public void setCornerRadius(float cornerRadius) {
		root.setCornerRadius(cornerRadius);
	}

	public void setBorder(float width, ColorValue colour) {
		root.setStroke(width, colour);
	}

	public void setParentPanel(BasePanel panel) {
		this.parentPanel = panel;
	}

	/**
	 * Only the first action installs the click handler on root; later actions just join the list.
	 */
	public void addClickAction(Trigger action) {
		if (clickActions.size() <= 0) {
			ClickHandler selectHandler = new ClickHandler(this);
			getRoot().setOnClickListener(selectHandler);
		}
		if (!action.hasResult()) {
			action.setResult(this);
		}
		clickActions.add(action);
	}

	public void addTo(Widget overlay) {
		// Widgets go into content, so they sit below the title and move with scrolling.
		overlay.attachTo(content);
	}

	public void setOwner(Page owner) {
		this.owner = owner;
	}

	public void setBackground(ColorValue c) {
		root.setBackgroundColour(c);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVisible(boolean isVisible) {
		if (isVisible) {
			root.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the panel's layout space, unlike GONE.
			root.setVisibility(View.INVISIBLE);
		}
	}

	public AppConfig getApp() {
		return app;
	}

	public void setOriginX(float x) {
		originX = x;
	}

	public void setListener(Trigger listener) {
		this.listener = listener;
	}

	public void setTitle(String t) {
		banner.setVisible(true);
		// The size is read before the new text is set and put back when a title was already shown,
		// so later titles keep the earlier size. Content does not move down until the next
		// applyLayout or refresh.
		Size titleSize = titleView.getSize();
		titleView.setText(t);
		if (titleShown) {
			titleView.setSize(titleSize);
		}
		titleView.setVisible(true);
		titleShown = true;
	}

	public void setLayoutPending(boolean layoutPending) {
		this.layoutPending = layoutPending;
	}

	public Page getOwner() {
		return owner;
	}

	public void setBackgroundImage(String image) {
		// The sprite is created once and reused by later calls.
		if (background == null) {
			background = new Sprite();
			background.attachTo(content);
		}
		background.setText(image);
		background.setSize(new Size(getWidth(), getContentHeight()));
		background.setPosition(new Point2(getWidth() / 2f, getContentHeight() / 2f));
	}

	public void setScrollable(boolean isScrollable) {
		// The view tree is swapped only when the flag changes. Turning it on moves content from
		// root into a scroll view that is created lazily and kept for reuse. Turning it off moves
		// content back. Sizes take effect on the next applyLayout.
		if (scrollable != isScrollable) {
			if (isScrollable) {
				if (scrollView == null) {
					scrollView = new HorizontalScrollView(app.getActivity());
					scrollView.setPadding(0, 0, 0, 0);
					scrollView.setLayoutParams(new FrameLayout.LayoutParams(0,
							0));
				}
				root.addView(scrollView);
				root.removeView(content);
				scrollView.addView(content);
			} else {
				root.removeView(scrollView);
				scrollView.removeView(content);
				root.addView(content);
			}
		}
		scrollable = isScrollable;
	}

	public abstract ComponentType getComponentType();

	public void setOriginY(float y) {
		originY = y;
	}

	public void showLoading(String text) {
		// The overlay is created and added to root on the first call and reused afterwards; before
		// that, hideLoading does nothing.
		if (loadingView == null) {
			loadingView = new SubtitleView();
			root.addView(loadingView.getFrame());
		}
		loadingView.setText(text);
		loadingView.show();

	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getOriginY() {
		return originY;
	}

	public void setInstruction(String text) {
		// The instruction shares the title row, so an empty title is set first to make that band
		// take space.
		if (!titleShown) {
			setTitle("");
		}
		instructionView.setText(text);
		instructionView.setVisible(true);
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Only records the value; width and height are left unchanged.
	 */
	public void setFixedSize(float size) {
		fixedSize = size;
		fixedSizeSet = true;
		layoutPending = false;
	}

	public float getWidth() {
		return width;
	}

	public float getContentHeight() {
		// For example, height 400 with a title 60 high gives 340.
		return getHeight() - getTitleHeight();
	}

	public float getTopInset() {
		return getTitleHeight();
	}

	public FrameLayout getContent() {
		return content;
	}

	public boolean isFixedSizeSet() {
		return fixedSizeSet;
	}

	public float getFixedSize() {
		return fixedSize;
	}

	public float getRequiredHeight() {
		return getTitleHeight() + getChildrenHeight();
	}

	/**
	 * Takes the wider of title and children; a title of 120 and children of 200 give 200.
	 */
	public float getRequiredWidth() {
		float width = getTitleWidth();
		float extraWidth = getChildrenWidth();
		if (width < extraWidth) {
			width = extraWidth;
		}
		return width;
	}

	public void refresh() {
		relayout();
		onSizeChanged();
	}

	public void applyLayout() {
		// Floats are rounded to whole pixels, and on every call the scale is reset to 1 and the
		// position is set from the origin.
		root.getLayoutParams().width = Math.round(width);
		root.getLayoutParams().height = Math.round(height);
		root.setScaleX(1);
		root.setScaleY(1);
		root.setX(originX);
		root.setY(originY);
		// In scroll mode the scroll view fills the area under the title, and content is as wide as
		// the children, so it can exceed the panel and scroll; inside the scroll view its y is 0.
		// Otherwise content takes the panel width and is shifted down by the title height.
		if (scrollable) {
			scrollView.getLayoutParams().width = root.getLayoutParams().width;
			scrollView.getLayoutParams().height = Math
					.round(getContentHeight());
			scrollView.setScaleX(1);
			scrollView.setScaleY(1);
			scrollView.setX(0);
			scrollView.setY(getTopInset());

			content.getLayoutParams().width = Math.round(getChildrenWidth());
			content.getLayoutParams().height = scrollView.getLayoutParams().height;
			content.setY(0);
		} else {
			content.getLayoutParams().width = Math.round(width);
			content.getLayoutParams().height = Math.round(getContentHeight());
			content.setY(getTopInset());
		}
		content.setScaleX(1);
		content.setScaleY(1);
		content.setX(0);
		// The minimum sizes mirror the layout params, so content measures at least that large even
		// with no children.
		content.setMinimumWidth(content.getLayoutParams().width);
		content.setMinimumHeight(content.getLayoutParams().height);
	}

	public boolean isLayoutPending() {
		return layoutPending;
	}

	public abstract void onPrepare();

	protected abstract void init();

	protected abstract void onSizeChanged();

	public float getOriginX() {
		return originX;
	}

	protected abstract float getChildrenHeight();

	protected abstract float getChildrenWidth();

	public void bringToFront() {
		getRoot().bringToFront();
	}

	public FrameLayout getRoot() {
		return root;
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.hide();
		}
	}

	public void refreshIfReady() {
		// Runs only once a listener is set: prepare, notify, relayout, then update, in that order.
		if (listener != null) {
			this.onPrepare();
			this.notifyListener();
			this.refresh();
			this.onUpdate();
		}
	}
}
