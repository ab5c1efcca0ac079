package com.galvorio.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

/*
A Table Control is a means of representing a row of items that either share other information horizontal to them or just directionally beside each other
 */
public class TableControl extends BasePanel {

    private ArrayList rows; //A list of the children in this container
    private NoFocusScrollView tableWrapper; //The scroll view holding the widgets
    private TableLayout tableLayout; //The layout view holding the widgets

    //Size the scroll wrapper and the table to this panel
    private void sizeTable() {
        // Writes into the params created in init, which start at 0x0, so the scroll view and table
        // take no space until this runs. Floats are rounded to whole pixels.
        tableWrapper.getLayoutParams().width = Math.round(getWidth());
        tableWrapper.getLayoutParams().height = Math.round(getContentHeight());
        tableLayout.getLayoutParams().width = Math.round(getWidth());
        tableLayout.getLayoutParams().height = Math.round(getContentHeight());
    }

    //Add a row to the table layout
    private void addRow(BasePanel d, int index) {
        // The theme's caption scale serves as both the divider thickness and the extra height each
        // row gets for its bottom line.
        float spacing = getApp().getTheme().getCaptionScale();
        ColorValue c = getApp().getTheme().getSelectedColor();
        float padY = spacing;

        float h = d.getHeight() + spacing;
        // Only the first row also has a top line, so it is one spacing taller and its child is
        // pushed down by padY. Example: child height 40 and spacing 2 give a first row of 44, with
        // the child at y 2 and the bottom line at y 42. Later rows are 42, with the child at y 0
        // and the line at y 40.
        if (index <= 0) {
            h += padY;
        } else {
            padY = 0;
        }

        TableRow tr = new TableRow(getApp().getActivity());
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(Math.round(this.getWidth()), Math.round(h));
        tr.setLayoutParams(rowParams);
        tr.setPadding(0, 0, 0, 0);

        FrameLayout spaceWrapper = new FrameLayout(getApp().getActivity());
        TableRow.LayoutParams adjustableLayoutParams = new TableRow.LayoutParams(Math.round(getWidth()), Math.round(h));
        spaceWrapper.setLayoutParams(adjustableLayoutParams);
        spaceWrapper.setPadding(0, 0, 0, 0);

        tr.addView(spaceWrapper);

        if (index <= 0) {
            //add top line
            View lineTop = new View(AppHelper.getActivity());
            TableRow.LayoutParams lineParams = new TableRow.LayoutParams(Math.round(getWidth()), Math.round(spacing));
            lineTop.setLayoutParams(lineParams);
            lineTop.setPadding(0, 0, 0, 0);
            lineTop.setScaleX(1);
            lineTop.setScaleY(1);
            lineTop.setX(0);
            lineTop.setY(0);
            lineTop.setBackgroundColor(c.getArgb());
            spaceWrapper.addView(lineTop);
        }

        // Must be set before the bottom line is placed, because the line's y is read from this
        // origin.
        d.setOriginY(padY);

        // On a rebuild the child's root is still inside the previous wrapper. A view that has a
        // parent cannot be added again, so it is detached first.
        if(d.getRoot().getParent()!=null) {
            ((ViewGroup)d.getRoot().getParent()).removeView(d.getRoot());
        }
        spaceWrapper.addView(d.getRoot());

        //add bottom line
        View lineBottom = new View(AppHelper.getActivity());
        TableRow.LayoutParams lineParams = new TableRow.LayoutParams(Math.round(getWidth()), Math.round(spacing));
        lineBottom.setLayoutParams(lineParams);
        lineBottom.setPadding(0, 0, 0, 0);
        lineBottom.setScaleX(1);
        lineBottom.setScaleY(1);
        lineBottom.setX(0);
        lineBottom.setY(d.getOriginY() + d.getHeight());
        lineBottom.setBackgroundColor(c.getArgb());
        spaceWrapper.addView(lineBottom);

        tableLayout.addView(tr);
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Add a standard control group as a row of this table.
     */
    public ControlGroup addGroup() {
        return this.addGroupOfType(ControlType.STANDARD);
    }

    /*
     * Clear the list of rows
     */
    public void clearRows() {
        // Only replaces the list. Rows already in the table stay until the next rebuildRows.
        rows = new ArrayList();
    }

    //Clear the rows and rebuild the table
    public void relayout() {
        // The list is emptied before the rebuild, so this leaves the table with no rows.
        clearRows();
        this.rebuildRows();
    }

    /*
    clear out the old layout and re add together into one table
     */
    public void rebuildRows() {
        tableLayout.removeAllViews();
        BasePanel r = null;
        for (int i = 0; i < rows.size(); i++) {
            r = (BasePanel) rows.get(i);
            r.setWidth(this.getWidth());
            // Height is set to the content bottom and the row is refreshed. If the refresh pushed
            // the content lower, the row grows once more. It never shrinks in this second pass and
            // is not retried a third time.
            float h = r.getRequiredHeight();
            r.setHeight(h);
            r.refresh();
            float grownHeight = r.getRequiredHeight();
            if (grownHeight > h) {
                r.setHeight(grownHeight);
                r.refresh();
            }
            this.addRow(r, i);
        }
    }

    //Add a button of the given kind as a row
    public ButtonPanel addLayout(Axis axis) {
        ButtonPanel b = new ButtonPanel();
        b.setOwner(getOwner());
        b.setOrientation(axis);
        // Queued in the list, but it only appears in the table after the next rebuildRows.
        rows.add(b);
        getOwner().addContainer(b);
        return b;
    }

    //Add table container to this table panel
    public ControlGroup addGroupOfType(ControlType type) {
        ControlGroup cg = new ControlGroup();
        cg.setOwner(getOwner());
        cg.setType(type);
        cg.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);
        rows.add(cg);
        getOwner().addContainer(cg);
        return cg;
    }

    //set the component type
    @Override
    public ComponentType getComponentType() {
        return ComponentType.TABLE;
    }

    //relayout on prepare
    @Override
    public void onPrepare() {
        this.relayout();
    }

    //Set up the table and set up the owner scroll wrapper
    @Override
    protected void init() {
        rows = new ArrayList();
        tableWrapper = new NoFocusScrollView(getApp().getActivity());
        tableWrapper.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        tableWrapper.setLayoutParams(layoutParams);
        tableLayout = new TableLayout(getApp().getActivity());
        tableLayout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(0, 0);
        tableLayout.setLayoutParams(tableParams);
        GradientDrawable border = new GradientDrawable();
        Theme t = getApp().getTheme();
        border.setStroke(Math.round(t.getCaptionSpacing()), t.getBackground("CONTROL_CONTAINER_TABLE_BORDER").getArgb());
        this.getRoot().setBackgroundDrawable(border);
        this.getContent().addView(tableWrapper);
        tableWrapper.addView(tableLayout);
        this.setLayoutPending(true);
    }

    /*
    Resize the table and rebuild its rows
     */
    @Override
    protected void onSizeChanged() {
        // Wrapper and table are resized first, then every row is rebuilt at the new width.
        sizeTable();
        rebuildRows();
    }

    @Override
    protected float getChildrenHeight() {
        return 0;
    }

    /*
    Width of the widest row plus a theme unit on each side
     */
    @Override
    protected float getChildrenWidth() {
        // Widest row title plus one theme unit on each side. An empty table gives 2 units.
        // Example: widest 100 and unit 8 give 116.
        float w = 0f;
        BasePanel b = null;
        float ww = 0;
        for (int i = 0; i < rows.size(); i++) {
            b = (BasePanel) rows.get(i);
            ww = b.getRequiredWidth();
            if (ww > w) {
                w = ww;
            }
        }
        return w + (Theme.getUnit() * 2);

    }
}
