/*
 * Shows a horizontal row of selectable option labels inside a rounded frame and works as a
 * radio-style selector. Each option keeps a key, a display label and a Heading. The Heading's
 * click Trigger runs a RadioTask that calls back into selectWidget, which updates the selected
 * index, lays the row out again and then runs the finish actions. Every option cell gets the size
 * of the widest label and the tallest font plus padding, and onRefresh widens the whole widget to
 * fit all options. init creates the lists and the frame, so it must run before any option is
 * added.
 */
package com.galvorio.ui;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class Box extends Widget {
    private ArrayList keys;
    private ArrayList labels;
    private int selectedIndex;
    private ArrayList buttons;
    private TextStyle selectedStyle;
    private TextStyle unselectedStyle;
    private ColorValue selectedColour;
    private ColorValue unselectedColour;
    private RoundedFrame panel;

    /**
     * Returns one cell size shared by all options: the largest label text width and the largest
     * font height in pixels, each plus two theme units. For example, labels of 40px and 60px with
     * a unit of 8 give a width of 76. With no options the result is just the padding.
     */
    private Size measureOption() {
        Size maxSize;
        maxSize = new Size(0, 0);
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.get(i);
            // Each Heading's own TextView paint is used, so the measured width matches the font
            // that label draws with.
            TextPaint paint = ((TextView) ((Heading) buttons.get(i)).createView()).getPaint();
            float py = ValueUtils.dpToPx( ((Heading) buttons.get(i)).getFontSize() );
            float px = paint.measureText(label);
            Size optionSize = new Size();
            optionSize.setWidth(px);
            optionSize.setHeight(py);
            if (optionSize.height > maxSize.height) {
                maxSize.height = optionSize.height;
            }
            if (optionSize.width > maxSize.width) {
                maxSize.width = optionSize.width;
            }
        }
        maxSize.width = maxSize.width + Theme.getUnit() * 2;
        maxSize.height = maxSize.height + Theme.getUnit() * 2;
        return maxSize;
    }

    @Override
    public View createView() {
        return panel;
    }

    /**
     * There is no range check; an index outside the options leaves every button styled as
     * unselected in onLayout and makes getText return an empty string.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        onLayout();
    }

    /**
     * Called from RadioTask with the clicked Heading; a widget that is not one of this box's
     * buttons is ignored, and no finish actions run.
     */
    public void selectWidget(Heading widget) {
        int i = buttons.indexOf(widget);
        if (i >= 0) {
            setSelectedIndex(i);
            // Now do action
            runFinishActions();
        }
    }

    @Override
    public void setText(String text) {
        // Selects by key, not by label; an unknown key leaves the selection unchanged.
        int i = keys.indexOf(text);
        if (i >= 0) {
            setSelectedIndex(i);
        }
    }

    public void addLabeledOption(String key, String label) {
        keys.add(key);
        labels.add(label);
        Heading b = new Heading();
        b.attachTo(panel);
        b.setText(label);
        ((TextView)b.createView()).setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
        // The first option added becomes selected, because init starts the index at -1.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        Trigger t = new Trigger();
        t.setArgument(this);
        // RadioTask casts its payload to Heading, so whatever result this trigger carries must be
        // the clicked Heading.
        t.setAction(new ActionWrapper(new RadioTask(this)));
        b.addClickAction(t);
        buttons.add(b);
        // Resizes the widget so its width covers the new option count.
        onRefresh();
    }

    @Override
    public String getText() {
        if (selectedIndex >= 0 && selectedIndex < keys.size()) {
            return (String) keys.get(selectedIndex);
        } else {
            return "";
        }
    }

    @Override
    protected void init() {
        panel = new RoundedFrame(AppHelper.getActivity());
        selectedIndex = -1;
        keys = new ArrayList();
        labels = new ArrayList();
        buttons = new ArrayList();
        selectedStyle = host.getTheme().getStyle("RADIO_SELECTED");
        unselectedStyle = host.getTheme().getStyle("RADIO_UNSELECTED");
        selectedColour = host.getTheme().getSelectedColor();
        unselectedColour = host.getTheme().getTextColor();
    }

    public void addOption(String key) {
        addLabeledOption(key, key);
    }

    @Override
    protected void onLayout() {
        Size optionSize;
        optionSize = measureOption();
        for (int i = 0; i < keys.size(); i++) {
            Heading b;
            b = (Heading)buttons.get(i);
            if (selectedIndex == i) {
                b.setStyle(selectedStyle);
                b.setColour(selectedColour);
            } else {
                b.setStyle(unselectedStyle);
                b.setColour(unselectedColour);
            }
            b.setSize(optionSize);
            // Options sit side by side on one row: option i is centred at i*width + width/2, so
            // with a width of 76 option 2 is centred at x 190, and every option at half the cell
            // height.
            b.setPosition(new Point2(i * optionSize.width + (optionSize.width / 2f), optionSize.height / 2f));
        }
        // A corner radius of half the height gives the row pill-shaped ends.
        setCornerRadius(getSize().height / 2f);
    }

    @Override
    public void onRefresh() {
        Size maxSize = measureOption();
        // The total width is one cell per button, and the height stays one cell.
        maxSize.width = maxSize.width * buttons.size();
        setSize(maxSize);
    }

}
