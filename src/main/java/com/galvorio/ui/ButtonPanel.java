/*
 * Lays out a row or column of child panels created through the add methods, which register each
 * child with this panel and its owner and add its root to the content view. On every size change
 * each child gets a length along the orientation axis. Children that are not layout-pending take
 * their required or percentage length, clipped to what is left; pending children split the
 * remainder evenly. Children are then stacked from zero in list order. Dummy controls take part in
 * notification, update and required-size sums, but not in sizing or stacking; onPrepare tears the
 * children down and leaves an empty list.
 */
package com.galvorio.ui;

import android.widget.FrameLayout;

import java.util.ArrayList;

public class ButtonPanel extends BasePanel {

    private Axis orientation;
    private ArrayList children;


    // Sizes fixed children first, shares the remaining length among pending ones, then stacks them.
    private void layoutChildren() {
        float length;
        // remaining starts as the content height for vertical panels and the full width for
        // horizontal ones.
        float remaining = getAvailableLength();
        int pendingCount = 0;
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            if(this.isDummy(child)) {
                continue;
            }
            // Each child first gets the panel's width and content height so its required size is
            // measured against them; the axis length is overwritten below.
            child.setWidth(this.getWidth());
            child.setHeight(this.getContentHeight());
            if (child.isLayoutPending()) {
                pendingCount++;
            } else {
                child.refresh();
                length = this.sizeOf(child);
                float rest;
                // Example, vertical with 300 available: a child needing 120 leaves 180, a next
                // child needing 250 is clipped to 180, and nothing is left for pending children.
                if(length > remaining) {
                    rest = 0;
                    length = remaining;
                } else {
                    rest = remaining;
                }
                if (orientation == Axis.VERTICAL) {
                    child.setHeight(length);
                } else {
                    child.setWidth(length);
                }
                child.refresh();
                remaining = rest - length;
                // When clipped, rest is 0 and length equals the old remaining, so rest - length is
                // negative; this clamp brings it back to 0.
                if(remaining < 0) {
                    remaining = 0;
                }
            }
        }
        float flexLength = 0;
        if(remaining > 0 && pendingCount > 0) {
            // With 180 left and 3 pending children each gets 60; with nothing left or none pending
            // the share stays 0.
            flexLength = remaining / pendingCount;
        }
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            if(child.isLayoutPending() && ! isDummy(child)) {
                if (orientation == Axis.VERTICAL) {
                    child.setHeight(flexLength);
                } else {
                    child.setWidth(flexLength);
                }
                child.refresh();
            }
        }
        // Each origin is the previous child's origin plus its length as that child reports it
        // after refresh.
        float pos = 0;
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            if(this.isDummy(child)) {
                // Dummies are refreshed but get no origin and do not advance pos.
                child.refresh();
                continue;
            }
            if (orientation == Axis.VERTICAL) {
                child.setOriginY(pos);
                pos = child.getOriginY() + child.getHeight();
            } else {
                child.setOriginX(pos);
                pos = child.getOriginX() + child.getWidth();
            }
            child.applyLayout();
        }
    }

    private float getAvailableLength() {
        float totalLength;
        if (orientation == Axis.VERTICAL) {
            totalLength = this.getContentHeight();
        } else {
            totalLength = this.getWidth();
        }
        return totalLength;
    }

    /**
     * Along a vertical axis a child's length is its required height; along a horizontal axis it is
     * its required width.
     */
    private float dimensionOf(BasePanel child, boolean isVert) {
        float dim;
        if(isVert) {
            dim = child.getRequiredHeight();
        } else {
            dim = child.getRequiredWidth();
        }
        return dim;
    }

    /**
     * Callers add the child's root view to the content after registering; the title goes to the
     * child's setText.
     */
    private void register(BasePanel panel, String title) {
        panel.setParentPanel(this);
        panel.setText(title);
        children.add(panel);
        this.getOwner().addContainer(panel);
    }

    /**
     * The ControlGroup cast runs only after the type check passes, so non-control children are
     * never cast.
     */
    private boolean isDummy(BasePanel child) {
        return child.getComponentType() == ComponentType.CONTROL &&
                                    ((ControlGroup)child).getType() == ControlType.DUMMY;
    }

    private float sizeOf(BasePanel child) {
        float length;
        if (orientation == Axis.VERTICAL) {
            length = this.dimensionOf(child, true);
        } else {
            length = this.dimensionOf(child,false);
        }
        if(child.isFixedSizeSet()) {
            float totalLength = getAvailableLength();
            // getFixedSize is a percentage of the available length and acts as a minimum: 25 of
            // 400 gives 100, so a child requiring 80 gets 100 while one requiring 130 keeps 130.
            float fixedLength = (totalLength / 100) * child.getFixedSize();
            if(fixedLength > length) {
                length = fixedLength;
            }
        }
        return length;
    }

    @Override
    public void onUpdate() {
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            child.onUpdate();
        }
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.LAYOUT;
    }

    public ControlGroup addStandardControl(String title) {
        return this.addControl(ControlType.STANDARD, title);
    }

    public ControlGroup addDefaultControl() {
        return this.addStandardControl("");
    }

    public TableControl addTable(String title) {
        TableControl control = new TableControl();
        control.setOwner(this.getOwner());
        this.register(control, title);
        this.getContent().addView(control.getRoot());
        return control;
    }

    public TableControl addDefaultTable() {
        return this.addTable("");
    }

    /**
     * Recurses into nested layouts first, then notifies every non-dummy child. notifyDummyChildren
     * notifies only the dummies.
     */
    public void notifyChildren() {
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            // A nested layout is recursed into and then, not being a control, is notified itself
            // as well.
            if(child.getComponentType() == ComponentType.LAYOUT) {
                ((ButtonPanel)child).notifyChildren();
            }
            if(child.getComponentType() != ComponentType.CONTROL ||
                    ((ControlGroup)child).getType() != ControlType.DUMMY) {
                child.notifyListener();
            }
        }
    }

    public void notifyDummyChildren() {
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            // Recursion reaches dummies at any depth of nesting.
            if(child.getComponentType() == ComponentType.LAYOUT) {
                ((ButtonPanel)child).notifyDummyChildren();
            }
            if(child.getComponentType() == ComponentType.CONTROL &&
                    ((ControlGroup)child).getType() == ControlType.DUMMY) {
                child.notifyListener();
            }
        }
    }

    public ButtonPanel addLayout(Axis orientation) {
        return this.addLayout(orientation, "");
    }

    public ButtonPanel addLayout(Axis orientation, String title) {
        ButtonPanel layout = new ButtonPanel();
        layout.setOwner(this.getOwner());
        layout.setOrientation(orientation);
        this.register(layout, title);
        this.getContent().addView(layout.getRoot());
        return layout;
    }

    public ControlGroup addControl(ControlType ct) {
        return this.addControl(ct, "");
    }

    public ControlGroup addControl(ControlType ct, String title) {
        ControlGroup control = new ControlGroup();
        control.setOwner(this.getOwner());
        control.setType(ct);
        this.register(control, title);
        this.getContent().addView(control.getRoot());
        return control;
    }

    public void setOrientation(Axis orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onPrepare() {
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            child.onPrepare();
            // Each child's root must sit in a FrameLayout for this cast; removing the roots and
            // replacing the list leaves the panel empty and ready to be refilled.
            FrameLayout parent = (FrameLayout)child.getRoot().getParent();
            parent.removeView(child.getRoot());
        }
        children = new ArrayList();
    }

    @Override
    protected void init() {
        children = new ArrayList();
        // New panels stack vertically until setOrientation is called.
        orientation = Axis.VERTICAL;
    }

    @Override
    protected void onSizeChanged() {
        // Relayout runs on each size change, so children's sizes and origins follow the panel's.
        layoutChildren();
    }

    @Override
    protected float getChildrenHeight() {
        // Dummies count here although layoutChildren skips them; vertical panels sum heights and
        // horizontal ones take the tallest.
        float height = 0;
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            float childHeight = child.getRequiredHeight();
            if (orientation == Axis.VERTICAL) {
                height += childHeight;
            } else {
                if (childHeight > height) {
                    height = childHeight;
                }
            }
        }
        return height;
    }

    @Override
    protected float getChildrenWidth() {
        // Horizontal panels sum the required widths; vertical panels take the widest.
        float width = 0;
        for (int i = 0; i < children.size(); i++) {
            BasePanel child = (BasePanel)children.get(i);
            float childWidth = child.getRequiredWidth();
            if (orientation == Axis.HORIZONTAL) {
                width += childWidth;
            } else {
                if (childWidth > width) {
                    width = childWidth;
                }
            }
        }
        return width;
    }

}
