/*
 * A base for screens and popups built on a rounded frame that holds a background sprite, a
 * ButtonPanel of content and, on demand, a loading subtitle. A Transform stores the page's size
 * and centre. Each layout pass writes these into the frame's layout params and position, then
 * resizes the background and the button panel. Subclasses fill the panel in onBuild, which display
 * runs only once, before the first refresh. Ready pages size themselves to their content, limited
 * by the parent frame, and place a backdrop CircleView behind themselves in that parent. Queries
 * go through DbRequest with a list of callback triggers.
 */
package com.galvorio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Page {

  /**
   * Set after the first display has built the page, so later display calls only reshow the
   * content.
   */
  private boolean started;
  private AppConfig appConfig;
  private ButtonPanel buttonPanel;
  private Transform transform;
  private HashMap containers;
  private RoundedFrame root;
  private Page parent;
  /**
   * When true, refresh fits the page to its content and applyLayout attaches the backdrop;
   * addSubPage sets it.
   */
  private boolean ready;
  private Trigger trigger;
  /**
   * Triggers fired in the order they were added when the page closes.
   */
  private ArrayList bindings;
  private Sprite background;
  private CircleView circleView;
  private boolean attached;
  /**
   * Widgets by label; registering a second widget with the same label replaces the first.
   */
  private HashMap widgets;
  /**
   * Created by the first showLoading call and reused after that.
   */
  private SubtitleView loadingView;

  /**
   * Takes the shared app state before init, because init reads the background image and theme from it.
   */
  public Page() {

    setApp(AppHelper.getAppState());
    init();

  }

  /**
   * Caps each dimension at the parent frame's layout size less one theme unit, changing and
   * returning the Size it was given. With no parent or no layout params the size comes back
   * unchanged. Example: with a 400 by 600 parent and a 15 px unit, content of 500 by 300 becomes
   * 385 by 300.
   */
  private Size clampSize(Size size) {

    FrameLayout parent = (FrameLayout)root.getParent();
    if(parent != null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)parent.getLayoutParams();
      if(params != null) {
        Size maxSize = new Size(params.width - Theme.getUnit(), params.height - Theme.getUnit());
        if(size.width > maxSize.width) {
          size.width = maxSize.width;
        }
        if(size.height > maxSize.height) {
          size.height = maxSize.height;
        }
      }
    }

    return size;

  }

  /**
   * By default a finished query only hides the loading view.
   */
  public void onQueryDone(final QueryResult result) {
    hideLoading();
  }

  public void setReady(final boolean ready) {
    this.ready = ready;
  }

  private void setParent(Page page) {
    this.parent = page;
  }

  /**
   * Order matters: transform must exist before updateLayoutParams. The root must exist before
   * setBackgroundImage attaches the background and before the button panel view is added.
   */
  private void init() {

    started = false;

    widgets = new HashMap();
    containers = new HashMap();
    bindings = new ArrayList();
    transform = new Transform();

    transform.setSize(AppHelper.getScreenSize());
    // The centre starts at half the screen size, so applyLayout places the frame's top-left corner
    // at (0, 0) and the page fills the screen.
    transform.setPosition(new Point2(transform.getSize().width / 2, transform.getSize().height / 2));
    transform.setAlpha(1);
    transform.setRotation(0);

    root = new RoundedFrame(AppHelper.getActivity());
    updateLayoutParams();

    background = null;
    // Creates the background and runs updateBackground, which reads the transform set above.
    setBackgroundImage(getApp().getBackgroundImage());
    ready = false;
    trigger = null;

    root.setBackgroundColor(getApp().getTheme().getFieldColor().getArgb());
    attached = true;

    buttonPanel = new ButtonPanel();
    buttonPanel.setOwner(this);
    root.addView(buttonPanel.getRoot());

  }

  /**
   * Shrinking first lets a ready page get smaller. The layout pass follows, then one more grow in
   * case the laid-out content needs more room. Pages that are not ready get only the layout pass.
   */
  private void refresh() {

    shrinkToContent();
    layoutAll();
    growIfNeeded();

  }

  private void layoutAll() {

    applyLayout();
    updateBackground();
    layoutButtons();

  }

  private void growIfNeeded() {

    if(ready) {

      Size size = getContentSize();
      size = clampSize(size);

      // Only enlarge; a smaller content size leaves the current size in place
      if(size.width > transform.getSize().width || size.height > transform.getSize().height) {
        // When either dimension grows, both are replaced by the clamped content size, so the other
        // dimension can shrink.
        transform.setSize(size);
        layoutAll();
      }

    }

  }

  private void shrinkToContent() {

    if(ready) {

      Size size = getContentSize();
      size = clampSize(size);
      transform.setSize(size);

    }

  }

  /**
   * Position is stored as a centre, so the frame's top-left is the centre minus half the size.
   * Example: a 200 by 100 page centred at (300, 400) is placed at (200, 350).
   */
  private void applyLayout() {

    updateLayoutParams();
    attachPopup();
    root.setScaleX(1);
    root.setScaleY(1);
    root.setX(transform.getPosition().x - (transform.getSize().width / 2));
    root.setY(transform.getPosition().y - (transform.getSize().height / 2));
    root.setPadding(0, 0, 0, 0);

  }

  /**
   * Builds the backdrop once, for ready pages only. It is a CircleView the size of the parent
   * frame, centred in it, in the theme's shadow colour at the backdrop alpha, and its clicks run
   * an OnBackdropClickTask for this page. While the frame has no parent, or the parent has no
   * layout params, nothing happens and a later pass tries again.
   */
  private void attachPopup() {

    if (ready) {

      if (circleView == null) {

        FrameLayout parent = (FrameLayout) root.getParent();
        if (parent != null) {

          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)parent.getLayoutParams();
          if (params != null) {

            circleView = new CircleView();
            circleView.setDefaultColour(getTheme().getShadowColor());
            circleView.setAlpha(getTheme().getBackdropAlpha());
            circleView.addClickAction(createAction(new ActionWrapper(new OnBackdropClickTask(this))));
            circleView.attachTo(parent);
            circleView.setSize(new Size(params.width, params.height));
            circleView.setPosition(new Point2(params.width / 2, params.height / 2));
            // The backdrop was just added to the same parent, so the page is raised above it.
            root.bringToFront();

          }

        }

      }

    }

  }

  public AppConfig getApp() {
    return appConfig;
  }

  public Theme getTheme() {
    return appConfig.getTheme();
  }

  public void show() {
    refresh();
  }

  /**
   * On the first call the content is built and laid out between the two panel notifications. Every
   * call, first or not, then runs onShow and updates the panel content.
   */
  public void display() {

    if(started == false) {

      onBuild();
      notifyPanels();
      refresh();
      notifyDummyPanels();
      started = true;

    }

    onShow();
    showContent();

  }

  public void setBorder(final ColorValue value) {

    root.setStroke(1, value);

  }

  /**
   * The button panel always takes the page's full current size.
   */
  public void layoutButtons() {

    buttonPanel.setWidth(getWidth());
    buttonPanel.setHeight(getHeight());
    buttonPanel.refresh();

  }

  /**
   * Sizes are rounded to whole pixels, so a width of 199.5 becomes 200.
   */
  private void updateLayoutParams() {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(transform.getSize().width), Math.round(transform.getSize().height));
    root.setLayoutParams(params);
  }

  public FrameLayout getRootView() {
    return root;
  }

  public float getWidth() {
    return transform.getSize().width;
  }

  public void onChildClosed(final Page page) {

  }

  public float getHeight() { return transform.getSize().height; }

  public Point2 getPosition() { return transform.getPosition(); }

  /**
   * Centre in the page's own coordinates, not its position in the parent; used to place the
   * background and sub-pages.
   */
  public Point2 getCenter() { return new Point2(transform.getSize().width / 2, transform.getSize().height / 2); }

  /**
   * Relies on the background that setBackgroundImage creates, which init calls before any layout pass.
   */
  private void updateBackground() {
    background.setSize(getSize());
    background.setPosition(getCenter());
  }

  public void setBackgroundColor(final ColorValue value) {

    root.setBackgroundColour(value);

  }

  public ControlGroup addDefaultControl() {

    return addControl(ControlType.STANDARD);

  }

  public Size getSize() {

    return transform.getSize();

  }

  public float getHalfWidth() {

    return transform.getSize().width / 2;

  }

  public TableControl addDefaultTable() {

    return buttonPanel.addDefaultTable();

  }

  /**
   * Runs without a loading view and returns the request id.
   */
  public int query(final String sql, final Trigger action) {

    return queryWithLoading(sql, action, null);

  }

  public void hideLoading() {

    if(loadingView != null) {
      loadingView.hide();
    }
  }

  /**
   * Does nothing when the frame has no parent.
   */
  public void detach() {

    if(getRootView().getParent() != null) {
      ((ViewGroup)getRootView().getParent()).removeView(getRootView());
    }

  }

  /**
   * With a title, shows the loading loadingView and puts an OnQueryDoneTask callback ahead of the caller's
   * action in the callback list. Returns the request id.
   */
  public int queryWithLoading(final String sql, final Trigger action, final String title) {

    if(title != null) {
      showLoading(title);
    }

    DbRequest dbRequest = new DbRequest();

    ArrayList list = new ArrayList();

    if(title != null) {
      list.add(createAction(new ActionWrapper(new OnQueryDoneTask(this))));
    }

    if(action != null) {
      list.add(action);
    }

    dbRequest.queryWithCallbacks(sql, list);
    return dbRequest.getRequestId();

  }

  /**
   * Like queryWithLoading, but runs the queries as one transaction and closes the loadingView
   * through OnDismissTask.
   */
  public int transact(final ArrayList queries, final Trigger action, final String title) {

    if(title != null) {
      showLoading(title);
    }

    DbRequest dbRequest = new DbRequest();

    ArrayList list = new ArrayList();

    if(title != null) {
      list.add(createAction(new ActionWrapper(new OnDismissTask(this))));
    }

    if(action != null) {
      list.add(action);
    }

    // Returns whatever DbRequest.transact returns, rather than reading getRequestId as
    // queryWithLoading does.
    return dbRequest.transact(queries, list);

  }

  public ButtonPanel getContent() {

    return buttonPanel;

  }

  protected abstract void onBuild();

  /**
   * A trigger with no result gets this page as its result before it is stored; a trigger that
   * already has a result keeps it.
   */
  public void addBinding(final Trigger trigger) {

    if(!trigger.hasResult()) {
      trigger.setResult(this);
    }

    bindings.add(trigger);

  }

  public ButtonPanel addLayout(final Axis axis) {

    return buttonPanel.addLayout(axis);

  }

  public ButtonPanel addLayout(final Axis axis, final String label) {

    return buttonPanel.addLayout(axis, label);

  }

  /**
   * Swaps this page for the given one in the same parent frame, at the same size and position,
   * then removes this frame and its backdrop. The frame must be attached, because its parent is
   * cast and used without a check. The new page is added and displayed before this frame is
   * removed, so the parent is still reachable. Passing false to setSize is enough, because the
   * first display refreshes the page anyway.
   */
  public void pushPage(final Page page) {

    ((FrameLayout)root.getParent()).addView(page.getRootView());
    page.setParent(parent);
    page.setSize(getSize(), false);
    page.setPosition(getPosition());
    page.display();

    ((FrameLayout)root.getParent()).removeView(root);

    if(circleView != null) {
      circleView.detach();
    }

  }

  public void onBackdropClick(final CircleView view) {

  }

  /**
   * Nests the page inside this frame and marks it ready, so it fits its content and gets a
   * backdrop inside this frame. It is then centred and displayed, and given the theme gap as
   * corner radius and a one-pixel border.
   */
  public void addSubPage(final Page page) {

    root.addView(page.getRootView());
    page.setReady(true);
    page.setPosition(getCenter());
    page.display();
    page.setCornerRadius(appConfig.getTheme().getGap());
    page.setBorder(appConfig.getTheme().getPrimaryColor());

  }

  public void onBackgroundPress(TouchState state) {
  }

  /**
   * Makes this frame visible again, lets the subclass react through onChildClosed, then updates
   * the panel content.
   */
  public void returnFrom(final Page child) {

    root.setVisibility(View.VISIBLE);

    onChildClosed(child);
    showContent();

  }

  /**
   * Each call makes a new Trigger whose argument is this page.
   */
  public Trigger createAction(ActionWrapper action) {

    Trigger trigger = new Trigger();
    trigger.setArgument(this);
    trigger.setAction(action);
    return trigger;

  }

  public ControlGroup addControl(ControlType type) {

    return buttonPanel.addControl(type);

  }

  public ControlGroup addStandardControl(final String name) {

    return buttonPanel.addStandardControl(name);

  }

  public void setCornerRadius(final float radius) {

    root.setCornerRadius(radius);

  }

  public ControlGroup addControl(ControlType type, String name) {

    return buttonPanel.addControl(type, name);

  }

  public TableControl addTable(final String name) {

    return buttonPanel.addTable(name);

  }

  /**
   * The content size comes straight from the button panel, before any clamping to the parent.
   */
  public Size getContentSize() {

    float width = buttonPanel.getRequiredWidth();
    float height = buttonPanel.getContentHeight();

    return new Size(width, height);

  }

  /**
   * The background is created only on the first call. A null image shows as empty text.
   */
  public void setBackgroundImage(final String image) {

    if(background == null) {

      background = new Sprite();
      background.attachTo(root);
      // Presses on the background run an OnBackgroundPressTask for this page.
      background.addPressAction(createAction(new ActionWrapper(new OnBackgroundPressTask(this))));

    }
    String value = image == null ? "" : image;
    background.setText(value);
    updateBackground();

  }

  public void showMessageBox(final String value) {

    getApp().showMessage(value);

  }

  public MessageBox createDialog(final String message) {

    MessageBox result = new MessageBox(appConfig);
    result.setMessage(message);
    return result;

  }

  public void onDismiss(final ServerResponse response) {

    hideLoading();

  }

  public boolean hasContainer(String label) {

    return containers.containsKey(label);

  }

  public boolean hasComponent(final String label) {

    return widgets.containsKey(label);

  }

  public Widget getComponent(final String label) {
    return (Widget)widgets.get(label);
  }

  /**
   * Unlike getComponent, which returns null for an unknown label, this throws a RuntimeException
   * naming the label.
   */
  public BasePanel getContainer(String label) {

    BasePanel result = (BasePanel)containers.get(label);

    if(result == null) {

      String msg = "";
      msg += "WGAPage does not contain container '";
      msg += label;
      msg += "'";
      throw new RuntimeException(msg);

    }

    return result;

  }

  public void registerComponent(final Widget overlay) {

    widgets.put(overlay.getLabel(), overlay);

  }

  public int query(final String text) {

    return query(text, null);

  }

  protected void onShow() {

  }

  /**
   * The view is added to this frame only once; later calls change its text and show it again.
   */
  public void showLoading(final String title) {

    if(loadingView == null) {

      loadingView = new SubtitleView();
      root.addView(loadingView.getFrame());

    }

    loadingView.setText(title);
    loadingView.show();

  }

  /**
   * Fires every binding in order, notifies the parent page, then removes this frame and its
   * backdrop from the view tree.
   */
  public void close() {

    for(int index = 0; index < bindings.size(); index++) {

      Trigger binding = (Trigger)bindings.get(index);
      binding.fire();

    }

    if(parent != null) {
      parent.returnFrom(this);
    }

    // This local holds the containing view and is separate from the parent page field used above.
    FrameLayout parent = (FrameLayout)root.getParent();
    if(parent != null) {
      parent.removeView(root);
    }

    if(circleView != null) {
      circleView.detach();
    }

  }

  /**
   * With refresh false the size is only stored, and the frame picks it up on the next layout pass.
   */
  public void setSize(final Size size, boolean refresh) {

    transform.setSize(size);
    if(refresh) {
      refresh();
    }

  }

  /**
   * A panel whose text is null or empty is not registered, and a repeated name replaces the
   * earlier panel.
   */
  public void addContainer(BasePanel panel) {

    String name = panel.getText();

    if(name != null && !"".equals(name)) {
      containers.put(name, panel);
    }

  }

  public void setApp(AppConfig app) {

    this.appConfig = app;

  }

  /**
   * The move is applied at once, and that pass also updates the layout params and may attach the
   * backdrop.
   */
  public void setPosition(final Point2 position) {

    transform.setPosition(position);
    applyLayout();

  }

  private void notifyDummyPanels() {

    buttonPanel.notifyDummyChildren();

  }

  private void notifyPanels() {

    buttonPanel.notifyChildren();

  }

  private void showContent() {
    buttonPanel.onUpdate();
  }

}
