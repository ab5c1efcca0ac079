/*
 * Lays out a list of child widgets along one axis of a panel, sizes the panel from them, and plays
 * staggered entry animations. When the size changes, onSizeChanged runs three passes. layoutAll
 * first positions each child using the shared offset cursor. placeChildren then stretches selected
 * children into the gap between their neighbours, and layoutAll runs again with the new sizes.
 * onUpdate snapshots every child, moves it to an off-screen or scaled start, and schedules frames
 * back to the snapshot through a Trigger and AnimationCallback. A DUMMY group attaches its
 * children to its root's parent and forwards visibility and raising to them instead of laying them
 * out.
 */
package com.galvorio.ui;

import android.widget.FrameLayout;

import java.util.ArrayList;

/*
Control container, this container allows user interface items to be grouped together

 */
public class ControlGroup extends BasePanel {

    /**
     * init sets this to Theme.getUnit(); it is used both as the gap between neighbours and as
     * padding at the panel edges.
     */
    private float spacing; //spacing between fields
    /**
     * Running cursor along the main axis. computeStartOffset resets it, and computeX/computeY
     * advance it per child in the FROM_TOP_LEFT and FROM_BOTTOM_RIGHT modes, so children must be
     * visited in index order.
     */
    private float offset;
    private ControlType type; //type of item, dummy is a placeholder for an added view in another context
    private Orientation direction; //orientation of the bar, horizontal or verticle
    private Placement placement; //position on the item
    private Anchor alignment; //item alignment across the direction of the bar
    /**
     * Raw list of Widget in insertion order; the index decides layout order, animation stagger and
     * the parity used for alternating entry sides.
     */
    private ArrayList children;
    private AnimationType animation; //type of animation to use for the controls
    private float animationDelay; //delay between the start of each item's animation
	/**
	 * Only used when alignment is neither TOP_LEFT nor BOTTOM_RIGHT; init sets it to 50, which
	 * centres children across the bar.
	 */
	private float centrePercent; //precent position of the icons on the axis

    //Compute the horizontal extent of the child items
    private float computeHorizontalExtent() {
        // Both bounds are overwritten by the first child (i == 0), so these starting values only
        // take effect when the list is empty.
        float minx = spacing * 2;
        float maxx = 0f;
        Widget b;
        for (int i = 0; i < children.size(); i++) {
            b = (Widget) children.get(i);
            // Positions are widget centres, so the edges are centre minus and plus half the width;
            // x = 100 with width 40 spans 80 to 120.
            float left = b.getPosition().x - (b.computeSize().width / 2f);
            float right = b.getPosition().x + (b.computeSize().width / 2f);
            if (i == 0 || left < minx) {
                minx = left;
            }
            if (i == 0 || right > maxx) {
                maxx = right;
            }
        }
        // Example: children spanning 80..120 and 150..190 with spacing 8 give w = 110, returned as
        // 110 + 16 = 126.
        float w = maxx - minx;
        if (w > 0) {
            return w + (spacing * 2); //add extra padding on end
        } else {
            return w;
        }
    }

    //Compute the vertical extent of the child items
    private float computeVerticalExtent() {
        float miny = spacing * 2;
        float maxy = 0f;
        Widget b;
        for (int i = 0; i < children.size(); i++) {
            b = (Widget) children.get(i);
            float top = b.getPosition().y - (b.computeSize().height / 2f);
            float bottom = b.getPosition().y + (b.computeSize().height / 2f);
            if (i == 0 || top < miny) {
                miny = top;
            }
            if (i == 0 || bottom > maxy) {
                maxy = bottom;
            }
        }
        // Same as the horizontal extent on the y axis: the span from the highest top to the lowest
        // bottom, padded by spacing on both ends when positive.
        float h = maxy - miny;
        if (h > 0) {
            return h + (spacing * 2); //add extra padding on end
        } else {
            return h;
        }
    }

    /**
     * Stretches children using the positions left by the preceding layoutAll pass, then refreshes
     * each one so its new size takes effect.
     */
    private void placeChildren() {
        if (placement != Placement.PLACEMENT_NONE) {
            Widget v;
            for (int i = 0; i < children.size(); i++) {
                v = (Widget) children.get(i);
                // Neighbour i-1 may already have been resized and moved in this loop, while
                // neighbour i+1 still holds its position from layoutAll.
                placeChild(v, i);
                v.onRefresh();
            }
        }
    }

    //layout the objects
    private void layoutAll() {
        // With PLACEMENT_NONE children keep their own positions, and the group's size comes from
        // their extents instead.
        if (placement != Placement.PLACEMENT_NONE) {
            // The cursor must be reset before the loop, because computeX/computeY advance it for
            // every child.
            computeStartOffset();
            Widget v;
            for (int i = 0; i < children.size(); i++) {
                v = (Widget) children.get(i);
                // Only the main-axis coordinate touches offset, so calling both computeX and
                // computeY advances the cursor once per child.
                positionChild(v, i);
            }
        }
    }

    //Calculate the origin start offset for the objects
    private void computeStartOffset() {
        // Placements not named below, such as PLACEMENT_NONE, keep the cursor at 0; both direction
        // branches yield spacing.
        offset = 0;
        if (placement == Placement.PLACEMENT_FROM_TOP_LEFT || placement == Placement.PLACEMENT_EVEN || placement == Placement.PLACEMENT_EVEN_FILL) {
            if (direction == Orientation.DIRECTION_VERTICLE) {
                offset = spacing;
            } else {
                offset = spacing;
            }
        } else if (placement == Placement.PLACEMENT_FROM_BOTTOM_RIGHT) {

            if (direction == Orientation.DIRECTION_VERTICLE) {
                // Starts at the far edge and works backwards; content height 300 with spacing 10
                // gives 290.
                offset =  this.getContentHeight()-spacing;
            } else {
                offset = this.getWidth()-spacing;
            }
        }
    }

    //Create a spot sampled map of the objects
    private ArrayList snapshotChildren() {
        // Must run before prepareAnimation moves the children; the list lines up index for index
        // with children and holds each child's animation target.
        ArrayList snapshots = new ArrayList();

        for (int i = 0; i < children.size(); i++) {
            Widget v = (Widget) children.get(i);
            Transform m = new Transform();
            m.setPosition(v.getPosition());
            m.setSize(v.getSize());
            m.setRotation(v.getRotation());
            snapshots.add(m);
        }
        return snapshots;
    }

    //Position an item enters from, based on the animation type
    private Point2 entryPosition(Widget v, AnimationType animation, int i) {
        // The point from getPosition is changed in place and returned; only the coordinate for the
        // entry side is set, so the item slides along one axis.
        Point2 p = v.getPosition();
        if (animation == AnimationType.ANIMATION_TOP) {
            p.y = 0 - (v.getSize().height / 2);
        } else if (animation == AnimationType.ANIMATION_ALTERNATE_LEFT_RIGHT) {   //left->right->left
            // Even indices enter from the left and odd ones from the right: i = 0 left, i = 1
            // right, i = 2 left.
            if (i % 2 == 0) {
                p.x = 0 - (v.getSize().width / 2);
            } else {
                p.x = getWidth() + (v.getSize().width / 2);
            }
        } else if (animation == AnimationType.ANIMATION_LEFT) {
            if (v.isCaptionShown()) {
                // With a caption shown, the full width is used instead of half, pushing the item
                // further off the left edge.
                p.x = 0 - (v.getSize().width);
            } else {
                p.x = 0 - (v.getSize().width / 2);
            }
        } else if (animation == AnimationType.ANIMATION_RIGHT) {
            p.x = getWidth() + (v.getSize().width / 2);
        } else if (animation == AnimationType.ANIMATION_BOTTOM) {
            // Bottom entry uses the screen height rather than the panel height.
            p.y = AppHelper.getScreenSize().height + (v.getSize().height / 2); //offscreen at bottom
        } else if (animation == AnimationType.ANIMATION_ALTERNATE_TOP_BOTTOM) {   //top->bottom->top
            if (i % 2 == 0) {
                p.y = 0 - (v.getSize().height / 2);
            } else {
                p.y = AppHelper.getScreenSize().height + (v.getSize().height / 2); //offscreen at bottom
            }
        } else if (animation == AnimationType.ANIMATION_ALTERNATE_ALL_SIDES) {
            // The tests run in order %4, %3, %2, so the sides cycle unevenly: i = 0 left, 1
            // bottom, 2 top, 3 right, 4 left, 5 bottom, 6 right, 7 bottom, 8 left, 9 right, 10
            // top.
            if (i % 4 == 0) {
                p.x = 0 - v.getSize().width / 2;
            } else if (i % 3 == 0) {
                p.x = getWidth() + v.getSize().width / 2;
            } else if (i % 2 == 0) {
                p.y = 0 - (v.getSize().height / 2);
            } else {
                p.y = AppHelper.getScreenSize().height + (v.getSize().height / 2);
            }

        }
        return p;
    }

    /*
    Return the position the object animates to, taken from the snapshot
     */
    private Point2 targetPosition(Widget v, AnimationType animation, Transform m) {
        // Ignores the widget and the animation type, so every frame ends at the position captured
        // by snapshotChildren.
        return m.getPosition();
    }

    //Size information for if the object is going to animate it's size
    private Size entrySize(Widget v, AnimationType animation) {
        Size s = v.getSize();
        // Example: a 40x20 item starts at 60x30 and shrinks back to its snapshot size; all other
        // types keep the current size.
        if (animation == AnimationType.ANIMATION_ZOOM) {//1.5 times the size
            return new Size(s.width * 1.5f, s.height * 1.5f);
        }
        return s;
    }

    /*
    find where the item size is for pulse animations
     */
    private Size pulseSize(Widget v, AnimationType animation, int i, Transform m) {
        // Called with the frame index, not the child index. For pulse types even frames grow and
        // odd frames return to the snapshot size, so PULSE gives big then normal, and DOUBLE_PULSE
        // gives big, normal, big, normal.
        Size s = m.getSize();
        if (animation == AnimationType.ANIMATION_PULSE || animation == AnimationType.ANIMATION_DOUBLE_PULSE || animation == AnimationType.ANIMATION_PULSE_SUBTLE) {
            if (i % 2 == 0) {
                float factor = 2;
                if (animation == AnimationType.ANIMATION_PULSE_SUBTLE) {
                    factor = 1.25f;
                }
                // Scales the widget's current size; prepareAnimation leaves it unchanged for pulse
                // types, so this equals the pre-animation size. PULSE doubles 40x20 to 80x40, and
                // PULSE_SUBTLE makes it 50x25.
                s = new Size(v.getSize().width * factor, v.getSize().height * factor);
            }
        }
        return s;
    }

    /*
    Set up the position of the item based on where it'd be offscreen if entering (based on animation type)
     */
    private void prepareAnimation(AnimationType animation) {
        Widget v = null;
        for (int i = 0; i < children.size(); i++) {
            v = (Widget) children.get(i);
            // Each child's index is passed through, so the alternating entry modes pick sides by
            // position in the list.
            v.setPosition(entryPosition(v, animation, i));
            v.setSize(entrySize(v, animation));
        }
    }

    //Get the number of frames used in the animation
    private int animationFrameCount(AnimationType animation) {
        // These counts pair with pulseSize's grow and restore frames, so each pulse ends at the
        // snapshot size.
        if (animation == AnimationType.ANIMATION_PULSE || animation == AnimationType.ANIMATION_PULSE_SUBTLE) {
            return 2;
        } else if (animation == AnimationType.ANIMATION_DOUBLE_PULSE) {
            return 4;
        }
        return 1;
    }

    //Get the delay between the animation frame sprite update
    private float getFrameDuration(AnimationType animation) {
        // Every type uses 0.3 per frame, so DOUBLE_PULSE runs 1.2 in total against 0.3 for a
        // single-frame slide.
        return 0.3f;
    }

    @Override
    public void onUpdate() {
        // Order matters: snapshots taken after prepareAnimation would make the start and target
        // positions the same.
        if (animation != AnimationType.ANIMATION_NONE) {
            ArrayList snapshots = snapshotChildren();
            this.prepareAnimation(animation);
            animateChildren(animation, snapshots);
        }
    }

    //Hide each item and schedule its animation frames back to its snapshot
    private void animateChildren(final AnimationType animation, ArrayList snapshots) {
        // snapshots must line up index for index with children, so the list must not change between the
        // snapshot and here.
        for (int i = 0; i < children.size(); i++) {
            final Widget v = (Widget) children.get(i);
            // Snapshot i belongs to child i; a child added or removed in between would pair frames
            // with the wrong widget.
            final Transform m = (Transform) snapshots.get(i);

            ArrayList frames = new ArrayList();
            int iterations = animationFrameCount(animation);

            for (int j = 0; j < iterations; j++) {
                AnimationSettings frame = new AnimationSettings();
                // Visibility and rotation are read before the widget is hidden below, so the
                // frames restore the state it had before the animation.
                frame.setVisible(v.isVisible());
                frame.setRotation(v.getRotation());
                frame.setPosition(targetPosition(v, animation, m));
                frame.setSize(pulseSize(v, animation, j, m));
                frame.setDuration(getFrameDuration(animation));
                frames.add(frame);
            }

            // The widget stays hidden at its entry position until its trigger fires and the frames
            // play.
            v.setVisible(false);
            Trigger t = new Trigger();
            t.setArgument(v);
            // The frame list is handed to the trigger below, and AnimationCallback expects its
            // payload to be that list when it calls playAnimations.
            t.setAction(new ActionWrapper(new AnimationCallback(this, v)));
            t.setResult(frames);
            // Staggered start: with a delay of 0.1, child 2 fires at 0.2; a delay of 0 starts
            // every child together.
            t.fireAfter(animationDelay * i);
        }
    }

    //Fit an item into the space between its neighbours
    private void placeChild(Widget v, int i) {
        // s and e are the bounds of the free gap along the main axis, between the previous and the
        // next neighbour.
        float s = 0f;
        float e = 0f;
        //find start
        Widget neighbour = null;
        if (i < 1) {
            computeStartOffset();
            // The first child starts at the cursor from computeStartOffset, for example spacing
            // for top-left placement.
            s = offset;
        } else {
            // The start is just past the previous neighbour's far edge: centre 50, width 20 and
            // spacing 5 give s = 65. In bottom-right mode it is mirrored to the near side.
            neighbour = (Widget) children.get(i - 1);
            float size;
            if (direction == Orientation.DIRECTION_VERTICLE) {
                s = neighbour.getPosition().y;
                size = neighbour.computeSize().height;
            } else {
                s = neighbour.getPosition().x;
                size = neighbour.computeSize().width;
            }
            if (placement == Placement.PLACEMENT_FROM_BOTTOM_RIGHT) {
                s = s - this.spacing - (size / 2f);
            } else {
                s = s + this.spacing + (size / 2f);
            }
        }
        //end
        if (i >= children.size() - 1) {
            // In bottom-right mode the last child's end stays 0, the panel's start edge; otherwise
            // it is the far edge minus spacing.
            if (placement != Placement.PLACEMENT_FROM_BOTTOM_RIGHT) {
                if (direction == Orientation.DIRECTION_VERTICLE) {
                    e = 0 + (getContentHeight()) - spacing;
                } else {
                    e = 0 + (getWidth()) - spacing;
                }
            }
        } else {
            // The end is the next neighbour's near edge less spacing, using its current centre and
            // size.
            neighbour = (Widget) children.get(i + 1);
            float size;
            if (direction == Orientation.DIRECTION_VERTICLE) {
                e = neighbour.getPosition().y;
                size = neighbour.computeSize().height;
            } else {
                e = neighbour.getPosition().x;
                size = neighbour.computeSize().width;
            }
            // The next child's near edge: its far side when placing from the bottom-right.
            if (placement == Placement.PLACEMENT_FROM_BOTTOM_RIGHT) {
                e = e + this.spacing + (size / 2f);
            } else {
                e = e - this.spacing - (size / 2f);
            }
        }
        //measure
        float l;
        // Absolute distance, so the gap length is positive whichever way the children run.
        if (e > s) {
            l = (e - s);
        } else {
            l = s - e;
        }
        //set minsize
        if (direction == Orientation.DIRECTION_VERTICLE) {
            // The main axis gets the gap length, and the cross axis fills the panel less spacing
            // on each side.
            v.setMinSize(new Size(getWidth() - (spacing * 2), l));
        } else {
            v.setMinSize(new Size(l, getContentHeight() - (spacing * 2)));
        }
        //set size/position if selected (as they'd be the ones that'd stretch)
        if (v.isSelected()) {
            if (direction == Orientation.DIRECTION_VERTICLE) {
                v.setSize(new Size(getWidth() - (spacing * 2), l));
            } else {
                v.setSize(new Size(l, getContentHeight() - (spacing * 2)));
            }
            float ctr;
            // The centre is the lower bound plus half the gap: s = 65 and e = 165 give l = 100 and
            // a centre at 115.
            if (e > s) {
                ctr = s + (l / 2);
            } else {
                ctr = e + (l / 2);
            }
            if (direction == Orientation.DIRECTION_VERTICLE) {
                v.setPosition(new Point2(v.getPosition().x, ctr));
            } else {
                v.setPosition(new Point2(ctr, v.getPosition().y));
            }
        }
    }

    //Add a child element to the stack
    private void addChild(Widget v) {
        // Registration with the owner happens only when an owner is already set.
        if (getOwner() != null) {
            getOwner().registerComponent(v);
        }
        children.add(v);
        v.setGroup(this);
        if (type == ControlType.DUMMY) {
            // DUMMY children become siblings of the group's own view, which is why layout, sizing,
            // visibility and raising treat this type separately.
            v.attachTo((FrameLayout) root.getParent());
        } else {
            v.attachTo(getContent());
        }
    }

    //position an item in the grouping based off of the settings
    private void positionChild(Widget v, int i) {
        // Java evaluates arguments left to right, so computeX runs before computeY; only the
        // main-axis call moves the cursor.
        v.setPosition(new Point2(computeX(v, i), computeY(v, i)));
    }

    //Compute the X location based off of the settings
    private float computeX(Widget v, int i) {
        float s = 0f;
        if (direction == Orientation.DIRECTION_VERTICLE) {
            if (alignment == Anchor.TOP_LEFT) {
                s = spacing + v.computeSize().width / 2;
            } else if (alignment == Anchor.BOTTOM_RIGHT) {
                s = getWidth() - spacing - v.computeSize().width / 2;
            } else {
                // Example: width 300 with centrePercent 50 centres the item at x = 150.
                s = getWidth() * (centrePercent/100f);
            }
        } else {
            if (placement == Placement.PLACEMENT_EVEN) {
                // Splits the width into size + 1 equal steps: width 300 with 2 children puts
                // centres at 100 and 200.
                s = (getWidth() / (children.size() + 1)) * (i + 1);
            } else if (placement == Placement.PLACEMENT_EVEN_FILL) {
                // The first child hugs the left edge and the last the right edge, with the rest
                // spread evenly. Width 300, spacing 10, item width 20 and 3 children give 20, 150
                // and 280. A single child only takes the i == 0 path, so the size - 1 divisor is
                // never 0.
                s = spacing + v.computeSize().width / 2;
                if (i != 0) {
                    float e = getWidth() - spacing - v.computeSize().width / 2;
                    float w = e - s;
                    s = (w / (children.size() - 1)) * i + s;
                }
            } else if (placement == Placement.PLACEMENT_FROM_TOP_LEFT) {
                // Centre is cursor plus half width, then the cursor moves past the item and a gap:
                // offset 10 and width 40 give centre 30 and a new offset of 60.
                s = offset + v.computeSize().width / 2;
                offset = offset + v.computeSize().width + spacing;
            } else if (placement == Placement.PLACEMENT_FROM_BOTTOM_RIGHT) {
                s = offset - v.computeSize().width / 2;
                // Equal to the old offset minus width minus spacing: offset 290 with width 40
                // gives centre 270 and a new offset of 240.
                offset = s - spacing - v.computeSize().width / 2;
            }
        }
        return s;
    }

    //Compute the y location based off of the settings
    private float computeY(Widget v, int i) {
        float s = 0f;
        if (direction == Orientation.DIRECTION_HORIZONTAL) {
            if (alignment == Anchor.TOP_LEFT) {
                s = spacing + v.computeSize().height / 2;
            } else if (alignment == Anchor.BOTTOM_RIGHT) {
                s = getContentHeight() - spacing - v.computeSize().height / 2;
            } else {
                s = 0 + (getContentHeight() * (centrePercent/100f));
            }
        } else {
            if (placement == Placement.PLACEMENT_EVEN) {
                // Same spacing rule as the horizontal case, on content height: 400 with 3 children
                // gives centres 100, 200 and 300.
                s = (getContentHeight() / (children.size() + 1)) * (i + 1);
            } else if (placement == Placement.PLACEMENT_EVEN_FILL) {
                s = spacing + v.computeSize().height / 2;
                if (i != 0) {
                    float e = getContentHeight() - spacing - v.computeSize().height / 2;
                    float w = e - s;
                    s = (w / (children.size() - 1)) * i + s;
                }
            } else if (placement == Placement.PLACEMENT_FROM_TOP_LEFT) {
                s = offset + v.computeSize().height / 2;
                offset = offset + v.computeSize().height + spacing;
            } else if (placement == Placement.PLACEMENT_FROM_BOTTOM_RIGHT) {
                s = offset - v.computeSize().height / 2;
                // Written as a direct subtraction, but this advances the cursor by the same amount
                // as the horizontal bottom-right case.
                offset = offset - v.computeSize().height - spacing;
            }
        }
        return s;
    }

    @Override
    protected void init() {

        // Defaults give a vertical, centred list stacked from the top with no animation.
        spacing = Theme.getUnit();
        type = ControlType.STANDARD;
        direction = Orientation.DIRECTION_VERTICLE;
        placement = Placement.PLACEMENT_FROM_TOP_LEFT;
        alignment = Anchor.CENTRE;
        children = new ArrayList();
        animation = AnimationType.ANIMATION_NONE;
        animationDelay = 0;
        this.centrePercent= 50f;
    }

    public Widget addSpacer() {
        // The heading only supplies the text "X" and is never added; the invisible CircleView
        // still takes a slot in the layout.
        Heading h = new Heading();
        h.setText("X");
        CircleView cv = new CircleView();
        cv.setText(h.getText());
        addChild(cv);
        cv.setVisible(false);
        return cv;
    }

    @Override
    protected void onSizeChanged() {
        // The first pass places children by size, the middle pass stretches selected ones between
        // their neighbours, and the last pass repositions everything with the new sizes.
        if (type != ControlType.DUMMY) {
            layoutAll();
            placeChildren();
            layoutAll();
        }
    }

    public TextFieldComponent addTextFieldOnly() {
        return this.addTextField("");
    }

    //Add option list only to container
    public TextAreaComponent addOptionListOnly() {
        return this.addOptionList("");
    }

    @Override
    protected float getChildrenHeight() {
        // Vertical bars sum each height plus spacing and add one more spacing: heights 40 and 60
        // with spacing 10 give 130. Horizontal bars use the tallest child plus 2 spacing,
        // PLACEMENT_NONE uses the extent, and DUMMY groups return 0.
        float w = 0f;
        if (type != ControlType.DUMMY && placement != Placement.PLACEMENT_NONE) {
            if (direction == Orientation.DIRECTION_VERTICLE) {
                w = 0f;
                Widget v;
                for (int i = 0; i < children.size(); i++) {
                    v = (Widget) children.get(i);
                    w = w + v.computeSize().height + spacing;
                }
                if (w > 0) {
                    return w + spacing; //add extra padding on end
                } else {
                    return w;
                }
            } else {
                float maxw = 0f;
                Widget v;
                for (int i = 0; i < children.size(); i++) {
                    v = (Widget) children.get(i);
                    if (v.computeSize().height > maxw) {
                        maxw = v.computeSize().height;
                    }
                }
                if (maxw > 0) {
                    return maxw + (2 * spacing); //add extra padding on end
                } else {
                    // Reached only when every child has height 0 or the list is empty; w is still
                    // 0 here.
                    return w;
                }
            }
        } else if (type != ControlType.DUMMY && placement == Placement.PLACEMENT_NONE) {
            return computeVerticalExtent();
        }
        return w;
    }

    @Override
    protected float getChildrenWidth() {
        // Mirror of getChildrenHeight with the axes swapped.
        float h = 0f;
        if (type != ControlType.DUMMY && placement != Placement.PLACEMENT_NONE) {
            if (direction == Orientation.DIRECTION_VERTICLE) {
                float maxw = 0f;
                Widget v;
                for (int i = 0; i < children.size(); i++) {
                    v = (Widget) children.get(i);
                    if (v.computeSize().width > maxw) {
                        maxw = v.computeSize().width;
                    }
                }
                if (maxw > 0) {
                    return maxw + (2 * spacing); //add extra padding on end
                } else {
                    return 0;
                }
            } else {
                h = 0f;
                Widget v;
                for (int i = 0; i < children.size(); i++) {
                    v = (Widget) children.get(i);
                    h = h + v.computeSize().width + spacing;
                }
                if (h > 0) {
                    return h + spacing; //add extra padding on end
                } else {
                    return h;
                }
            }
        } else if (type != ControlType.DUMMY && placement == Placement.PLACEMENT_NONE) {
            return computeHorizontalExtent();
        }
        return h;
    }

    public CircleView addCircle() {
        return addSwitchOnly("");
    }

	
	/*
	Size of the grouping as its width and content height
	*/
    public Size getSize() {
        // Uses content height rather than full height, matching the height that layout and
        // stretching work against.
        return new Size(this.getWidth(), this.getContentHeight());
    }

    public ArrayList getChildren() {
        // Returns the live list, not a copy, so outside changes alter layout and break the
        // snapshot-to-child pairing during an animation.
        return this.children;
    }

    public ControlType getType() {
        return type;
    }

    public Heading addHeading(String heading, String label) {

        Heading c = new Heading();
        c.setLabel(label);
        addChild(c);
        c.setText(heading);
        return c;
    }

    public void setAlignment(Anchor alignment) {
        this.alignment = alignment;
    }

    public void setAnimation(AnimationType animation) {
        this.animation = animation;
    }

    public void setType(ControlType type) {
        this.type = type;
        // BUTTON forces a horizontal bar stacked from the left that slides in from the bottom;
        // later setter calls can still override these.
        if (this.type == ControlType.BUTTON) {
            this.setLayoutPending(false);
            this.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
            this.setDirection(Orientation.DIRECTION_HORIZONTAL);
            this.setAnimation(AnimationType.ANIMATION_BOTTOM);
        } else if (this.type == ControlType.DUMMY) {
            // A DUMMY group takes no space itself, since its children are attached to its root's
            // parent.
            this.setFixedSize(0);
            this.setWidth(0);
            this.setHeight(0);
        }
    }

    public void setDirection(Orientation direction) {
        this.direction = direction;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    @Override
    public void bringToFront() {
        // Raised like setVisible is forwarded: a DUMMY group's children are raised one by one.
        if (type == ControlType.DUMMY) {
            for (int i = 0; i < this.children.size(); i++) {
                ((Widget) children.get(i)).bringToFront();
            }
        } else {
            super.bringToFront();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // DUMMY children live outside this group's view, so hiding the group itself would not hide
        // them.
        if (type == ControlType.DUMMY) {
            for (int i = 0; i < this.children.size(); i++) {
                ((Widget) children.get(i)).setVisible(visible);
            }
        } else {
            super.setVisible(visible);
        }
    }

    public ButtonControl addInput(String caption, String text) {
        ButtonControl bc = new ButtonControl();
        bc.setLabel(text);
        bc.setText(caption);

        addChild(bc);
        return bc;
    }

    //Add a slider to the container
    public ButtonControl addSlider(String caption, String text) {
        ButtonControl bc = new ButtonControl();
        bc.setLabel(text);
        bc.setOverlayImage(caption);
        // The slider look comes from the theme style named "SLIDER", and square corners are then
        // forced.
        bc.applyStyle(this.getApp().getTheme().getStyle("SLIDER"));
        bc.setCornerRadius(0);
        addChild(bc);
        return bc;
    }

    //Add a toggle the container
    public Sprite addToggle(String caption, String text) {
        Sprite bc = new Sprite();
        bc.setLabel(text);
        bc.setText(caption);
        addChild(bc);
        return bc;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.CONTROL;
    }

    //Add a text field to the container
    public TextFieldComponent addTextField(String text) {
        TextFieldComponent bc = new TextFieldComponent();
        bc.setLabel(text);
        addChild(bc);
        return bc;
    }

    //Add an option list to the container
    public TextAreaComponent addOptionList(String text) {
        TextAreaComponent bc = new TextAreaComponent();
        bc.setLabel(text);
        // Styled with the theme's columns value.
        bc.setStyle(this.getApp().getTheme().getColumns());
        addChild(bc);
        return bc;
    }

    //set the gap between the entries
    public void setSpacing(float f) {
        spacing = f;
    }

    public Heading addHeadingOnly(String content) {
        return addHeading(content, "");
    }

    //set animation impact timing delay
    public void setAnimationDelay(float delay) {
        animationDelay = delay;
    }

    //Add input only to container
    public ButtonControl addInputOnly(String text) {
        return addInput(text, "");
    }

    //Add slider to container only
    public ButtonControl addSliderOnly(String text) {
        return addSlider(text, "");
    }

    //Add sprite to the container of only a toggle type
    public Sprite addToggleOnly(String text) {
        return addToggle(text, "");
    }

    //add switch only to container
    public CircleView addSwitchOnly(String text) {
        CircleView c = new CircleView();
        c.setLabel(text);
        addChild(c);
        return c;
    }

    //Add an empty box to the container
    public Box addBox() {
        return addBox("");
    }

    //Add the box component to the container
    public Box addBox(String text) {
        Box c = new Box();
        c.setLabel(text);
        addChild(c);
        return c;
    }

    @Override
    public void onPrepare() {
        // Children are detached from their views before the list is replaced; the old list object
        // is left as it was for anyone holding it from getChildren.
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.get(i)).detach();
        }
        children = new ArrayList();
    }
}
