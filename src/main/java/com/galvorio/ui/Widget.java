/*
 * Wraps a subclass's content view in two nested frames and keeps them in step with a Transform
 * holding centre position, size, rotation and alpha. Most setters write the transform and call
 * layoutOverlay, which sizes the outer frame to the widget plus any caption, centres and rotates
 * it, offsets the inner frame past the caption and refreshes the corner points. Touches reach
 * onTouchEvent through OverlayTouchListener once ensureTouchListener has run, and become press,
 * drag, pinch and release Trigger lists; clicks go through OverlayClickListener. playAnimations
 * chains keyframes through OverlayAnimationListener, committing the last target to the transform
 * when the list runs out.
 */
package com.galvorio.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for interactive UI objects
 */
public abstract class Widget {
    /**
     * OverlayAnimationListener reaches the widget through this, and it is the default result given
     * to actions.
     */
    Widget self = this;

    /**
     * Four rotated corner points filled by updateCornerPoints on each layout; all start at the
     * origin.
     */
    private ArrayList corners;
    /**
     * Finger distance when a pinch began; a negative value means no pinch has started in the
     * current gesture.
     */
    private float startDistance;
    private FieldValidator validator;
    private boolean captionShown;
    private ControlGroup group;
    protected AppConfig host;
    /**
     * Only "LEFT" and "TOP_LEFT" change the layout; any other value leaves the size and offsets
     * unchanged.
     */
    private String captionPosition;
    private Sprite overlayImage;
    private RoundedFrame container;
    private Heading captionView;
    private ColorValue defaultColour;
    private float captionPadding;
    /**
     * Position is the centre of the outer frame, caption included; size is the widget's own size
     * without the caption.
     */
    private Transform transform;
    /**
     * Raw screen coordinates of the touch start; this and currentPoint stay null until
     * ensureTouchListener runs.
     */
    private Point downPoint;
    private Point currentPoint;
    private Trigger fallbackAction;
    private String label;
    private RoundedFrame innerContainer;
    /**
     * Set by the first drag dispatch and cleared only on the next touch down.
     */
    private boolean dragging;
    private boolean selected;
    private Size minSize;
    /**
     * Ratio of current to starting finger distance during a pinch; reset to 1 at each touch event.
     */
    private float pinchScale;
    private ArrayList dragActions;
    /**
     * OverlayClickListener iterates this list directly, which package access allows.
     */
    ArrayList clickActions;
    protected ArrayList pressActions;
    private ArrayList releaseActions;
    private boolean enabled;
    private ArrayList finishActions;
    private MotionEvent lastEvent;
    /**
     * Guards ensureTouchListener so the points and the listener are created once.
     */
    private boolean touchInitialized;
    private ArrayList pinchActions;
    private ColorValue disabledColour;

    /**
     * Initialize a widget
     */
    public Widget() {
        this.minSize = new Size(-1f, -1f);
        // The caption gap is half the theme unit: a 16 px unit gives 8 px.
        this.captionPadding = Theme.getUnit() / 2f;

        container = new RoundedFrame(AppHelper.getActivity());
        container.setPadding(0, 0, 0, 0);
        container.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

        innerContainer = new RoundedFrame(AppHelper.getActivity());
        innerContainer.setPadding(0, 0, 0, 0);
        innerContainer.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // The outer frame holds the caption and the inner frame; the inner frame holds the content
        // view and receives touch input.
        container.addView(innerContainer);

        host = AppHelper.getAppState();
        label = "";
        enabled = true;

        transform = new Transform();

        corners = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Point2 cornerPos = new Point2();
            cornerPos.x = 0f;
            cornerPos.y = 0f;
            corners.add(cornerPos);
        }

        selected = false;
        touchInitialized = false;
        defaultColour = ColorValue.transparent();

        clickActions = new ArrayList();
        pressActions = new ArrayList();
        dragActions = new ArrayList();
        pinchActions = new ArrayList();
        finishActions = new ArrayList();
        releaseActions = new ArrayList();
        fallbackAction = null;

        // init runs before createView so the subclass can prepare state its view needs; since it
        // runs inside this constructor, subclass field initializers run after it and would
        // overwrite what it sets.
        init();
        innerContainer.addView(createView());
    }

    /**
     * Add a click listener if no click actions exist yet
     */
    private void ensureClickListener() {
        // The listener is set only while the list is still empty, so addClickAction must call this
        // before adding; because the listener reads the live list, one serves all later actions.
        if (clickActions.isEmpty()) {
            OverlayClickListener listener = new OverlayClickListener(this);
            createView().setOnClickListener(listener);
        }
    }

    /**
     * Check whether touch is within tap displacement
     */
    private boolean isTapWithinSlop() {
        // The threshold is the tap slop, 5 dp in pixels, in each axis. With a slop of 10 px, moves
        // of -9 to 9 px count as a tap and 10 px does not, because the bounds are strict.
        float threshold = AppHelper.getTapSlop();
        // downPoint and currentPoint exist only after ensureTouchListener, which is also what
        // routes touches here.
        int deltaX = downPoint.x - currentPoint.x;
        int deltaY = downPoint.y - currentPoint.y;
        return ((deltaX < threshold) && (deltaY < threshold) && (deltaX > 0f - threshold)
                && (deltaY > 0f - threshold));
    }

    /**
     * Compute corners based on rotation
     */
    private void updateCornerPoints() {
        // Half the diagonal, the distance from the centre to each corner; a 200 x 100 widget gives
        // about 111.8.
        double turnedDiag = Math.sqrt(Math.pow(getSize().width / 2f, 2)
                + Math.pow(getSize().height / 2f, 2));
        // Angle of the diagonal above the width axis: atan(50 / 100), about 26.6 degrees, for 200
        // x 100. A zero width with a positive height gives an infinite ratio and 90 degrees.
        double angle = Math.atan((getSize().height / 2f) / (getSize().width / 2f));

        // Corner 2 lies at rotation minus that angle and corner 0 opposite it; at rotation 0 the
        // 200 x 100 example gives offsets (100, -50) and (-100, 50) from the centre.
        double offsetX = (turnedDiag * Math.cos(ValueUtils.degreesToRadians(transform.getRotation())
                - angle));
        double offsetY = (turnedDiag * Math.sin(ValueUtils.degreesToRadians(transform.getRotation())
                - angle));

        ((Point2) corners.get(2)).x = getPosition().x + (int) Math.round(offsetX);
        ((Point2) corners.get(2)).y = getPosition().y + (int) Math.round(offsetY);

        ((Point2) corners.get(0)).x = getPosition().x - (int) Math.round(offsetX);
        ((Point2) corners.get(0)).y = getPosition().y - (int) Math.round(offsetY);

        // Corners 1 and 3 use rotation plus the angle: (100, 50) and (-100, -50) in the same
        // example, so the points 0 to 3 run around the rectangle in order.
        offsetX = (turnedDiag * Math.cos(ValueUtils.degreesToRadians(transform.getRotation())
                + angle));
        offsetY = (turnedDiag * Math.sin(ValueUtils.degreesToRadians(transform.getRotation())
                + angle));

        ((Point2) corners.get(1)).x = getPosition().x + (int) Math.round(offsetX);
        ((Point2) corners.get(1)).y = getPosition().y + (int) Math.round(offsetY);

        ((Point2) corners.get(3)).x = getPosition().x - (int) Math.round(offsetX);
        ((Point2) corners.get(3)).y = getPosition().y - (int) Math.round(offsetY);
    }

    /**
     * Fire actions
     */
    private void dispatchActions(ArrayList actions, MotionEvent event, Boolean pressed) {
        // Gives each action a TouchState result describing the touch, then fires it, in list
        // order.
        Iterator actionIter = actions.iterator();
        while (actionIter.hasNext()) {
            Trigger action = (Trigger) actionIter.next();
            if (action.hasResult()) {
                // An existing TouchState only has pressed and scale refreshed; its event, target
                // and view stay from when it was created. A result of any other class, a
                // TouchState subclass included, is left untouched.
                if (action.getResult().getClass() == TouchState.class) {
                    ((TouchState) action.getResult()).setPressed(pressed);
                    ((TouchState) action.getResult()).setScale(pinchScale);
                }
            } else {
                TouchState result = new TouchState();
                result.setPressed(pressed);
                result.setScale(pinchScale);
                result.setTarget(host);
                result.setTouchedView(self);
                result.setEvent(event);
                action.setResult(result);
            }
            action.fire();
        }
    }

    /**
     * Compute caption offset for an animation target position
     */
    private Point2 computeCaptionOffset(Point2 position) {
        Point2 captionPos = new Point2();
        if (captionShown) {
            // Example: a target x of 300, caption width 80 and unit 16 give 300 - round(40 + 8) =
            // 252; y is kept.
            captionPos.x = position.x
                    - Math.round((captionView.getSize().width / 2f) + (Theme.getUnit() / 2f));
            captionPos.y = position.y;
        } else {
            captionPos.x = 0f;
            captionPos.y = 0f;
        }
        return captionPos;
    }

    /**
     * Arrange overlay based on size and caption visibility
     */
    void layoutOverlay() {
        float offsetX = 0f;
        float offsetY = 0f;
        View view = createView();

        // A content view without layout params gets zero-sized frame params, so the size writes
        // below have an object to change.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            view.setPadding(0, 0, 0, 0);
        }

        // The outer size includes the caption; the inner frame below uses the bare transform size.
        Size actualSize = computeSize();
        if (captionShown) {
            captionView.onRefresh();
            // LEFT example: caption 60 x 50, padding 8 and widget 100 x 40 give an outer 168 x 50,
            // an inner offset of (68, 5) and the caption centred at (30, 25).
            if ("LEFT".equals(captionPosition)) {
                offsetX = captionView.getSize().width + captionPadding;
                captionView.setPosition(new Point2((captionView.getSize().width / 2f),
                        (actualSize.height / 2f)));
                offsetX += 0f;
                if (transform.getSize().height < actualSize.height) {
                    offsetY = (actualSize.height - transform.getSize().height) / 2f;
                }
            } else if ("TOP_LEFT".equals(captionPosition)) {
                // TOP_LEFT stacks the caption above: the inner frame moves down by the caption
                // height plus padding, and the caption sits in the top-left corner.
                offsetY = captionView.getSize().height + captionPadding;
                captionView.setPosition(new Point2((captionView.getSize().width / 2f),
                        (captionView.getSize().height / 2f)));
                offsetY += 0f;
            }
        }

        // Sizes round up, so a fractional size never loses its last pixel.
        container.getLayoutParams().width = (int) Math.ceil(actualSize.width);
        container.getLayoutParams().height = (int) Math.ceil(actualSize.height);
        // Scale goes back to 1 because playAnimations animates ScaleX and ScaleY; the real size
        // now lives in the layout params.
        container.setScaleX(1f);
        container.setScaleY(1f);
        // The position is the centre, so the top-left is half the size back, and a centre pivot
        // makes the rotation turn about that point.
        container.setX(transform.getPosition().x - (actualSize.width / 2f));
        container.setY(transform.getPosition().y - (actualSize.height / 2f));
        container.setPivotX(actualSize.width / 2f);
        container.setPivotY(actualSize.height / 2f);
        container.setRotation(transform.getRotation());

        innerContainer.getLayoutParams().width = (int) Math.ceil(transform.getSize().width);
        innerContainer.getLayoutParams().height = (int) Math.ceil(transform.getSize().height);
        innerContainer.setX(offsetX);
        innerContainer.setY(offsetY);

        view.getLayoutParams().width = (int) Math.ceil(transform.getSize().width);
        view.getLayoutParams().height = (int) Math.ceil(transform.getSize().height);
        // Passing the edited params back through setLayoutParams makes the view request a new
        // layout.
        view.setLayoutParams(view.getLayoutParams());

        if (overlayImage != null) {
            overlayImage.setSize(transform.getSize());
            overlayImage.setPosition(new Point2((offsetX + transform.getSize().width / 2f),
                    offsetY + (transform.getSize().height / 2f)));
        }

        ColorValue bgStyle = resolveColour();
        // A null colour leaves the current background as it was.
        if (bgStyle != null) {
            innerContainer.setBackgroundColour(bgStyle);
        }

        // Corners use the transform size only, not the size with the caption.
        updateCornerPoints();

        // The transform's alpha value is applied as alpha, matching the Alpha channel animated in
        // playAnimations.
        container.setAlpha(transform.getAlpha());
        // Subclasses hook in here after all frames are placed.
        onLayout();
    }

    /**
     * Pick the background colour for the current enabled state
     */
    private ColorValue resolveColour() {
        // The disabled colour replaces the default only while disabled, and only if it is set.
        ColorValue bgStyle = defaultColour;
        if ((disabledColour != null) && (!isEnabled())) {
            bgStyle = disabledColour;
        }
        return bgStyle;
    }

    /**
     * Set alpha
     */
    public void setAlpha(float alpha) {
        // Like setPosition, setSize and setRotation, this writes the transform and relays out at
        // once.
        transform.setAlpha(alpha);
        layoutOverlay();
    }

    protected abstract View createView();

    /**
     * Render border
     */
    public void setBorder(float borderWidth, ColorValue borderColor) {
        innerContainer.setStroke(borderWidth, borderColor);
    }

    /**
     * Attach overlay to container layout
     */
    public void attachTo(FrameLayout parent) {
        // Android allows one parent per view, so the frame leaves any current parent before it is
        // added.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        parent.addView(container);
    }

    /**
     * Add click handler
     */
    public void addClickAction(Trigger action) {
        // Must run while the list may still be empty, so before the add below.
        ensureClickListener();
        // Actions without a result receive this widget as their result.
        if (!action.hasResult()) {
            action.setResult(self);
        }
        clickActions.add(action);
    }

    /**
     * Set offset
     */
    public void setPosition(Point2 position) {
        transform.setPosition(position);
        layoutOverlay();
    }

    /**
     * Update position, size and angle
     */
    public void setTransform(Transform transform) {
        // Stores the object without a relayout; the caller must run layoutOverlay for the frames
        // to change, as OverlayAnimationListener does.
        this.transform = transform;
    }

    /**
     * Set size
     */
    public void setSize(Size size) {
        transform.setSize(size);
        layoutOverlay();
    }

    /**
     * Set visibility
     */
    public void setVisible(boolean visible) {
        if (visible) {
            container.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the frame but keeps its space in the parent's layout.
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set field validator
     */
    public void setValidator(FieldValidator validator) {
        this.validator = validator;
        // The validator must not be null, since it is queried here; a default value becomes the
        // caption.
        if (validator.hasDefaultValue()) {
            setCaption(validator.getDisplayValue());
        }
    }

    /**
     * Animate widget to specified offsets
     */
    public void playAnimation(AnimationSettings animation) {
        queueAnimation(animation);
    }

    /**
     * Set background color
     */
    public void setDefaultColour(ColorValue bgColor) {
        defaultColour = bgColor;
        if (isEnabled()) {
            layoutOverlay();
        }
    }

    /**
     * Set group
     */
    public void setGroup(ControlGroup group) {
        this.group = group;
    }

    /**
     * Set embedded text
     */
    public abstract void setText(String text);

    /**
     * Animate widget along a vector at specified keyframes
     */
    public void playAnimations(ArrayList animations) {
        // An empty list means the chain is over, and the fallback action fires if one is set.
        if (animations.size() > 0) {
            // Removes from the caller's list; the same list goes to the end listener, which calls
            // back here for the next step.
            AnimationSettings animation = (AnimationSettings) animations.remove(0);
            animation.mergeFrom(transform);
            // A shown caption gets a parallel animation with the same delay and duration, moving
            // to its offset from the target position.
            if (captionShown) {
                AnimationSettings captionAnim = new AnimationSettings();
                captionAnim.setDelay(animation.getDelay());
                captionAnim.setDuration(animation.getDuration());
                captionAnim.setPosition(computeCaptionOffset(animation.getPosition()));
                captionView.queueAnimation(captionAnim);
            }
            // Every value animates the outer frame from where it is now, so a step continues from
            // the current on-screen state.
            PropertyValuesHolder transparencyPv = PropertyValuesHolder.ofFloat("Alpha",
                    container.getAlpha(), animation.getAlpha());
            // X and Y are the frame's top-left, so each target is the centre minus half the target
            // size.
            PropertyValuesHolder movePvX = PropertyValuesHolder.ofFloat("X", container.getX(),
                    animation.getPosition().x - (animation.getSize().width / 2f));
            PropertyValuesHolder movePvY = PropertyValuesHolder.ofFloat("Y", container.getY(),
                    animation.getPosition().y - (animation.getSize().height / 2f));
            // Scale is relative to the current transform size, which layout left at scale 1: going
            // from 200 px to 100 px wide animates ScaleX to 0.5. A side of 0 px (nothing drawn) counts as 1 px.
            PropertyValuesHolder scalePvY = PropertyValuesHolder.ofFloat("ScaleY",
                    container.getScaleY(), animation.getSize().height / Math.max(transform.getSize().height, 1f));
            PropertyValuesHolder scalePvX = PropertyValuesHolder.ofFloat("ScaleX",
                    container.getScaleX(), animation.getSize().width / Math.max(transform.getSize().width, 1f));
            ObjectAnimator morphAnimation = ObjectAnimator.ofPropertyValuesHolder(container,
                    movePvX, movePvY, scalePvX, scalePvY, transparencyPv);

            // Duration is in seconds here and in milliseconds for the animator: 0.25 becomes 250.
            morphAnimation.setDuration(Math.round(animation.getDuration() * 1000));
            morphAnimation.setInterpolator(animation.getEase());
            morphAnimation.setStartDelay(animation.getDelay());
            // The transform is replaced only after the last step, when the listener sees an empty
            // list.
            morphAnimation.addListener(new OverlayAnimationListener(this, animation, animations));
            morphAnimation.start();
        } else if (fallbackAction != null) {
            fallbackAction.fire();
        }
    }

    /**
     * Fire drag and pinch actions
     */
    protected boolean onTouchEvent(MotionEvent event) {
        // Each event starts at scale 1, so only pinch moves after the first report any other
        // value.
        pinchScale = 1f;
        boolean intercept = false;

        // Down records raw screen coordinates for both points and clears pinch and drag state;
        // returning true claims the gesture for this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = Math.round(event.getRawX());
            downPoint.y = Math.round(event.getRawY());
            currentPoint.x = Math.round(event.getRawX());
            currentPoint.y = Math.round(event.getRawY());
            startDistance = -1f;
            dragging = false;
            intercept = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            currentPoint.x = Math.round(event.getRawX());
            currentPoint.y = Math.round(event.getRawY());
            // A pinch needs pinch actions and exactly two pointers; these positions are
            // view-relative, unlike the raw points above.
            if ((!pinchActions.isEmpty()) && (event.getPointerCount() == 2)) {
                Point2 pointA = new Point2(event.getX(0), event.getY(0));
                Point2 pointB = new Point2(event.getX(1), event.getY(1));
                float displacement = Geometry.distance(pointA, pointB);
                // The first two-finger move stores the base distance and fires pressed = true;
                // later ones fire the ratio, so 150 px over a 100 px start gives a scale of 1.5.
                if (startDistance < 0f) {
                    startDistance = displacement;
                    dispatchActions(pinchActions, event, true);
                } else {
                    pinchScale = displacement / startDistance;
                    dispatchActions(pinchActions, event, false);
                }
                intercept = true;
            } else if (dragging
                    || (!dragActions.isEmpty()) && (!isTapWithinSlop())) {
                // Runs when already dragging, or when drag actions exist and the finger has left
                // the slop. Only the first such move passes pressed = true.
                dispatchActions(dragActions, event, !dragging);
                dragging = true;
                intercept = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Press actions fire only when the finger lifted within the slop of where it went
            // down.
            if ((pressActions.size() > 0) && (isTapWithinSlop())) {
                dispatchActions(pressActions, event, true);
                intercept = true;
            }

            // Release actions fire on each up, whether or not a press or drag happened, always
            // with pressed = true.
            dispatchActions(releaseActions, event, true);
        }
        lastEvent = event;
        // True tells Android the event was consumed; moves that fired nothing and ups that fired
        // no press actions return false.
        return intercept;
    }

    public abstract String getText();

    /**
     * Set rotation
     */
    public void setRotation(float degrees) {
        transform.setRotation(degrees);
        layoutOverlay();
    }

    /**
     * Add mouseup handler and monitor mouse drags
     */
    public void addReleaseAction(Trigger action) {
        // Each touch add method installs the touch listener first, once per widget.
        ensureTouchListener();
        releaseActions.add(action);
    }

    /**
     * Set selected state
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set minimum size
     */
    public void setMinSize(Size size) {
        minSize = size;
    }

    /**
     * Play a single animation
     */
    public void queueAnimation(AnimationSettings animation) {
        // A fresh list is needed because playAnimations removes from the list it gets.
        ArrayList animations = new ArrayList();
        animations.add(animation);
        playAnimations(animations);
    }

    /**
     * Set the colour used while disabled
     */
    public void setDisabledColour(ColorValue disabledColour) {
        this.disabledColour = disabledColour;
        // While enabled the disabled colour is not used, so no relayout is needed.
        if (!isEnabled()) {
            layoutOverlay();
        }
    }

    /**
     * Set text label
     */
    public void setLabel(String identifier) {
        label = identifier;
    }

    /**
     * Delegate additional construction
     */
    protected abstract void init();

    /**
     * Set corner radius
     */
    public void setCornerRadius(float radius) {
        innerContainer.setCornerRadius(radius);
    }

    /**
     * Add click or drag handler
     */
    public void addDragAction(Trigger action) {
        ensureTouchListener();
        dragActions.add(action);
    }

    /**
     * Set caption
     */
    public void setCaption(String text) {
        // The first call builds the caption in the outer frame, beside the inner one; later calls
        // only change its text.
        if (!captionShown) {
            captionShown = true;
            // The theme position is used only when none is set yet.
            if (captionPosition == null) {
                captionPosition = host.getTheme().getLayoutName("CAPTION_POSITION");
            }
            captionView = new Heading();
            captionView.setLineSpacing(0f);
            captionView.setMaxLines(1);
            captionView.attachTo(container);
            TextStyle style = host.getTheme().getStyle("CAPTION");
            captionView.setStyle(style);
        }
        captionView.setText(text);
        // Relayout because the caption changes the outer size and the inner offset.
        layoutOverlay();
    }

    /**
     * Get root
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * Add handler
     */
    public void addPressAction(Trigger action) {
        ensureTouchListener();
        pressActions.add(action);
    }

    /**
     * Set the image shown over the widget
     */
    public void setOverlayImage(String image) {
        // The image is created lazily inside the inner container; its constructor already ran init,
        // and a second init would replace the content view it attached.
        if (overlayImage == null) {
            overlayImage = new Sprite();
            overlayImage.attachTo(innerContainer);
        }
        overlayImage.setText(image);
        layoutOverlay();
    }

    /**
     * Get text label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set action fired when no animations remain
     */
    public void setFallbackAction(Trigger action) {
        if (!action.hasResult()) {
            action.setResult(self);
        }
        // Fired by playAnimations whenever it gets an empty list, which includes the end of each
        // chain.
        fallbackAction = action;
    }

    /**
     * Get position
     */
    public Point2 getPosition() {
        return transform.getPosition();
    }

    /**
     * Add action to execute when animations complete
     */
    public void addFinishAction(Trigger action) {
        finishActions.add(action);
    }

    /**
     * Get position in screenspace
     */
    public Point2 getScreenPosition() {
        // Starts from the centre in the parent's coordinates and adds each ancestor's offset minus
        // its scroll.
        Point2 location = getPosition();
        View ancestor = (View) container.getParent();
        // The host frame must be an ancestor of the container, since the walk stops only on
        // reaching it.
        while (host.getFrame() != ancestor) {
            location.x += ancestor.getX() - ancestor.getScrollX();
            location.y += ancestor.getY() - ancestor.getScrollY();
            ancestor = (View) ancestor.getParent();
        }
        return location;
    }

    /**
     * Get size
     */
    public Size getSize() {
        return transform.getSize();
    }

    /**
     * Get rotation angle
     */
    public float getRotation() {
        return transform.getRotation();
    }

    /**
     * Get visibility state of bordering caption
     */
    public boolean isCaptionShown() {
        return captionShown;
    }

    /**
     * Compute the size including the caption
     */
    public Size computeSize() {
        float width = transform.getSize().width;
        float height = transform.getSize().height;

        if (captionShown) {
            // Refreshes the caption first so its measured size is current.
            captionView.onRefresh();
            if ("LEFT".equals(captionPosition)) {
                width += captionView.getSize().width + captionPadding;
                if (captionView.getSize().height > height) {
                    height = captionView.getSize().height;
                }
            } else if ("TOP_LEFT".equals(captionPosition)) {
                // TOP_LEFT example: caption 60 x 20, padding 8 and widget 100 x 40 give 100 x 68;
                // the caption can only widen it.
                height += captionView.getSize().height + captionPadding;
                if (captionView.getSize().width > width) {
                    width = captionView.getSize().width;
                }
            }
        }
        return new Size(width, height);
    }

    /**
     * Hook called after layout
     */
    protected void onLayout() {
    }

    /**
     * Add touch handler and monitor mouse drags
     */
    public void ensureTouchListener() {
        if (!touchInitialized) {
            touchInitialized = true;
            downPoint = new Point();
            currentPoint = new Point();
            pinchScale = 1f;
            View.OnTouchListener listener = new OverlayTouchListener(this);
            // The listener goes on the inner frame, so touches on the caption area do not reach
            // it.
            innerContainer.setOnTouchListener(listener);
        }
    }

    /**
     * Enabled state
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Check if visible
     */
    public boolean isVisible() {
        // INVISIBLE and GONE both count as hidden.
        return (container.getVisibility() == View.VISIBLE);
    }

    /**
     * Check selected state
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Self-detaches from the current parent
     */
    public void detach() {
        ((FrameLayout) container.getParent()).removeView(container);
    }

    /**
     * Raises the widget above sibling overlay in the current parent
     */
    public void bringToFront() {
        container.bringToFront();
    }

    /**
     * Lower the widget below sibling overlay in the current parent
     */
    public void moveToBack() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
            // Index 0 is drawn first, so the frame ends up beneath its siblings.
            parent.addView(container, 0);
        }
    }

    /**
     * Fire finish actions
     */
    protected void runFinishActions() {
        Iterator actionIter = finishActions.iterator();
        while (actionIter.hasNext()) {
            Trigger action = (Trigger) actionIter.next();
            // Only actions with no result get this widget; unlike dispatchActions, an existing
            // result is never replaced.
            if (action.getResult() == null) {
                action.setResult(self);
            }
            action.fire();
        }
    }

    /**
     * Get field validator
     */
    public FieldValidator getValidator() {
        return validator;
    }

    /**
     * Hook for subclasses to refresh
     */
    public void onRefresh() {
    }

    /**
     * Get minimum size
     */
    public Size getMinSize() {
        return minSize;
    }

    /**
     * Get group
     */
    public ControlGroup getGroup() {
        return group;
    }
}
