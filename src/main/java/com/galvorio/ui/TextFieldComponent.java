/*
 * Single-line text widget with optional validation that is edited in place like the text area. On
 * a press its frame is lifted onto the host's root layout above a tinted overlay. On Back, an
 * editor action or an overlay tap, the frame is put back and finish actions run if the value
 * changed. A FieldValidator shapes the text: setText fits it into a mask or currency format,
 * getText reverses that, and during editing TextFieldTextWatcher reformats each change through
 * applyMask or formatCurrency. suppressWatcher is set around each programmatic text change made by
 * those methods, so the watcher does not reformat its own output.
 */
package com.galvorio.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class TextFieldComponent extends Widget {
    private RoundedFrame container;
    private View overlay;
    private Point2 savedPosition;
    private Point2 savedScreenPosition;
    private FrameLayout parentLayout;
    /**
     * Package-visible so that TextFieldTextWatcher can ignore changes made outside edit mode.
     */
    boolean editing;
    private String savedText;
    /**
     * Package-visible for the watcher, which deletes refused input from it directly.
     */
    BackAwareEditText inputField;
    /**
     * While true, TextFieldTextWatcher returns at once; it is set only around text changes made by
     * this class or the watcher.
     */
    boolean suppressWatcher;
    /**
     * Checked by enterEditMode and onTouchEvent. Unlike in the text area, setting it changes no
     * view settings.
     */
    private boolean editable;

    /**
     * Takes the character at i from text, else from mask, else returns empty: text ab with mask
     * abcd at i 3 gives d.
     */
    private String pickCharAt(int i, String text, String mask) {
        String result;
        if (i < text.length()) {
            result = ValueUtils.charToString(text.charAt(i));
        } else if (i < mask.length()) {
            result = ValueUtils.charToString(mask.charAt(i));
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Clears host focus on every call, and asks the keyboard to hide only when visible is true.
     */
    private void hideKeyboard(boolean visible) {
        host.setFocus(null);
        if (visible) {
            Activity activity = AppHelper.getActivity();
            InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Does nothing unless editing. Undoes enterEditMode. Finish actions run only when the value
     * changed during the edit.
     */
    void exitEditMode(boolean visible) {
        if (editing) {
            editing = false;
            // The frame and overlay leave the root frame, and then the frame returns to its saved
            // parent and position.
            FrameLayout rootLayout = host.getFrame();
            rootLayout.removeView(getContainer());
            rootLayout = host.getFrame();
            rootLayout.removeView(overlay);
            attachTo(parentLayout);
            setPosition(savedPosition);
            inputField.clearFocus();
            // Both values come from getText, so currency and bare-mask fields compare normalised
            // values, not the displayed text.
            if (!savedText.equals(getText())) {
                runFinishActions();
            }
            hideKeyboard(visible);
            // Touches pass to the parent again, undoing the block set on entry.
            container.setGiveTouchEventToParent(true);
        }
    }

    // Enters edit mode: moves the field onto the root layout above a dimmed overlay.
    private void enterEditMode() {
        if (editable && !editing) {
            editing = true;
            // Captured through getText, so it matches what exitEditMode compares it with.
            savedText = getText();
            overlay.setBackgroundColor(host.getTheme().getPrimaryColor().getArgb());
            overlay.setAlpha(host.getTheme().getAlpha());
            // The overlay is added first, so the field attached after it draws above it.
            host.getFrame().addView(overlay);
            // Must be read before attachTo moves the frame, because exitEditMode reattaches the
            // frame here.
            parentLayout = (FrameLayout) getContainer().getParent();
            savedPosition = getPosition();
            savedScreenPosition = getScreenPosition();
            parentLayout.removeView(inputField);
            attachTo(host.getFrame());
            setPosition(savedScreenPosition);
            inputField.requestFocus();
            // When the validator rejects the value, the cursor goes to the start so input fills
            // from the beginning. A valid or unvalidated value puts the cursor at the end.
            if (getValidator() != null && !getValidator().validate(getText()).isValid()) {
                inputField.setSelection(0);
            } else {
                inputField.setSelection(inputField.getText().length());
            }
            showKeyboard();
            container.setGiveTouchEventToParent(false);
        }
    }

    // Shows the soft keyboard.
    private void showKeyboard() {
        Activity activity = AppHelper.getActivity();
        InputMethodManager manager = (InputMethodManager)
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public View createView() { return container; }

    // Fits the text into the mask, or formats it as a currency amount.
    private String formatText(String text) {
        // Needs a validator; setText calls this only when one is set.
        FieldValidator state = getValidator();
        String result = text;
        if (state.hasPattern()) {
            String mask = state.getPattern();
            char prev = 0;
            char prevReal = 0;
            result = "";
            // The output is always exactly as long as the mask. Each position takes the text
            // character when MaskValidator.matchesFormat accepts it against the mask character and
            // the previous pair, and the mask character otherwise. Text beyond the mask is
            // dropped.
            for (int i = 0; i < mask.length(); i++) {
                // 0 marks a position past the end of the text.
                char real = i < text.length() ? text.charAt(i) : 0;
                char masked = mask.charAt(i);
                if (MaskValidator.matchesFormat(
                        real, masked, prevReal, prev)) {
                    result += ValueUtils.charToString(real);
                } else {
                    result += ValueUtils.charToString(masked);
                }
                prev = masked;
                prevReal = real;
            }
        } else if (state.getType() == FieldType.CURRENCY) {
            // Without a mask, a currency type goes through CurrencyFormatter, and any other type
            // is returned unchanged.
            result = CurrencyFormatter.formatPounds(text);
        }
        return result;
    }

    public void onActivate(TouchState state) { enterEditMode(); }

    public void setEditable(boolean state) { editable = state; }

    @Override
    public void setValidator(FieldValidator state) {
        super.setValidator(state);
        // A LengthFilter replaces any earlier filters; without a max length the filters stay as
        // they are.
        if (state.hasMaxLength()) {
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(state.getMaxLength());
            InputFilter[] filters = new InputFilter[] { filter };
            inputField.setFilters(filters);
        }
        if (state.isMandatory()) {
            setDefaultColour(host.getTheme()
                .getBackground("TEXT_FIELD_BACKGROUND_MANDATORY"));
        }
        // Integer and currency fields get the numeric input class; other types keep their current
        // input type.
        if (state.getType() == FieldType.INTEGER
            || state.getType() == FieldType.CURRENCY) {
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Sets the current value again so that it is reformatted under the new validator.
        setText(getText());
    }

    public void formatCurrency(CharSequence input, int start, int before, int count) {
        // Only input is used: the whole text is reformatted on each change and the cursor moves to
        // the end, with the watcher suppressed so the new text is not reformatted again.
        String amount = CurrencyFormatter.formatPounds(input.toString());
        suppressWatcher = true;
        inputField.setText(amount);
        suppressWatcher = false;
        inputField.setSelection(inputField.getText().length());
    }

    @Override
    public void setText(String text) {
        if (getValidator() != null) {
            inputField.setText(formatText(text));
        } else {
            inputField.setText(text);
        }
    }

    @Override
    protected boolean onTouchEvent(MotionEvent e) {
        boolean handled = super.onTouchEvent(e);
        // A non-editable field counts a touch as handled only when pressActions holds more than
        // one entry.
        if (handled && !editable) {
            handled = pressActions.size() > 1;
        }
        return handled;
    }

    @Override
    public String getText() {
        String value;
        // Reverses setText: currency text is normalised back, and a masked field that still shows
        // only the bare mask reads as empty.
        if (getValidator() != null && getValidator().getType() == FieldType.CURRENCY) {
            value = CurrencyFormatter.normaliseAmount(inputField.getText().toString());
        } else if (getValidator() != null
            && getValidator().hasPattern()
            && getValidator().getPattern().equals(inputField.getText().toString())) {
            value = "";
        } else {
            value = inputField.getText().toString();
        }
        return value;
    }

    // Re-applies the mask after an edit and moves the cursor to the next editable position.
    public void applyMask(CharSequence input, int start, int before, int count) {
        // Arguments follow onTextChanged: input is the new text, and count characters at start
        // replaced before old ones.
        String mask = getValidator().getPattern();
        // A before of 0 means a pure insertion. Otherwise characters were removed or replaced, and
        // pos marks the mask slot to reset: deleting one character at 3 gives before 1 and pos
        // 3+1-1 = 3.
        boolean adding = before <= 0;
        int pos = start + 1 - before;
        if (!adding) {
            char ch = mask.charAt(pos);
            // For a removal, pos steps back to the nearest position whose mask character passes
            // isFormatChar, stopping at 0.
            while (!MaskValidator.isFormatChar(ch) && pos > 0) {
                pos--;
                ch = mask.charAt(pos);
            }
        }
        String text = input.toString();
        String batch = text.substring(start, start + count);
        String prefix = text.substring(0, start);
        // The text with the inserted run cut out. On a removal, the mask character at start is put
        // in its place, keeping positions aligned with the mask.
        String textWithoutBatch = prefix;
        if (!adding) {
            textWithoutBatch += mask.charAt(start);
        }
        textWithoutBatch += text.substring(start + count);
        String masked = "";
        char prevFormat = 0;
        char prevBatch = 0;
        boolean added = false;
        // Builds one character for each mask position. Inserted characters overwrite their
        // positions when they fit the mask there. Other positions keep the old character, or the
        // mask filler from pickCharAt, and on a removal position pos is reset to its mask
        // character.
        for (int i = 0; i < mask.length(); i++) {
            String thisChar = pickCharAt(i, textWithoutBatch, mask);
            char mch = mask.charAt(i);
            if (adding && i >= start && i - start < count) {
                char bch = batch.charAt(i - start);
                if (MaskValidator.matchesFormat(
                        bch, mch, prevFormat, prevBatch)) {
                    added = true;
                    masked += ValueUtils.charToString(bch);
                } else {
                    masked += thisChar;
                }
            } else if (adding || i != pos) {
                masked += thisChar;
            } else {
                added = true;
                masked += ValueUtils.charToString(mask.charAt(i));
            }
            // The previous pair passed to matchesFormat comes from the old text at this position,
            // not from the character just written.
            prevFormat = thisChar.length() > 0 ? thisChar.charAt(0) : 0;
            prevBatch = mch;
        }
        // The rebuilt text is set with the watcher suppressed, because this method runs from
        // within the watcher.
        suppressWatcher = true;
        inputField.setText(masked);
        suppressWatcher = false;
        // After an accepted insertion the cursor moves past the inserted run. A removal has count
        // 0, so start stays.
        if (added) {
            start += count;
        }
        if (start >= mask.length()) {
            start = mask.length();
        } else {
            char chare = mask.charAt(start);
            boolean bounds = start >= 0 && start < mask.length();
            // The cursor then walks forward on an insertion and backward on a removal, to the next
            // position whose mask character passes isFormatChar. For example, typing at 1 moves
            // start to 2, and on to 3 if the mask character at 2 fails the test.
            while (bounds && !MaskValidator.isFormatChar(chare)) {
                if (adding) {
                    start++;
                } else {
                    start--;
                }
                if (start >= 0 && start < mask.length()) {
                    bounds = true;
                } else {
                    bounds = false;
                }
                if (bounds) {
                    chare = mask.charAt(start);
                }
            }
        }
        // A backward walk that runs off the front leaves start at -1, and then no selection is
        // set.
        if (start >= 0 && start <= inputField.getText().toString().length()) {
            inputField.setSelection(start);
        }
    }

    @Override
    protected void init() {
        // inputField must exist before setValidator sets its filters and text. The watcher is
        // attached afterwards, so that setup text does not reach it.
        container = new RoundedFrame(host.getActivity());
        container.setGiveTouchEventToParent(true);
        inputField = new BackAwareEditText(this);
        inputField.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        inputField.setPadding(0, 0, 0, 0);
        container.addView(inputField);
        inputField.setGravity(android.view.Gravity.CENTER);
        inputField.setSingleLine();
        TextStyle st = host.getTheme().getStyle("TEXT_FIELD");
        inputField.setTextSize(st.getScaledFontSize());
        inputField.setTextColor(st.getColour().getArgb());
        hideKeyboard(host.getTheme().isEditable());
        setValidator(host.getTheme().getFieldValidator());
        ColorValue b = host.getTheme().getBackground("TEXT_FIELD_BACKGROUND");
        setDefaultColour(b);
        b = host.getTheme().getBackground("TEXT_AREA_BACKGROUND_DISABLED");
        setDisabledColour(b);
        setSize(host.getTheme().getFieldSize());
        editable = true;
        editing = false;
        // A press enters edit mode, and Back, reported through BackAwareEditText, leaves it.
        Trigger trigger = new Trigger();
        trigger.setArgument(this);
        trigger.setAction(new ActionWrapper(new TextFieldFocusAction(this)));
        addPressAction(trigger);
        trigger = new Trigger();
        trigger.setAction(new ActionWrapper(new TextFieldBlurAction(this)));
        inputField.setBackListener(trigger);
        inputField.setOnEditorActionListener(new TextFieldEditorListener(this));
        // Cleared before the watcher is attached, so that the first change is processed.
        suppressWatcher = false;
        inputField.addTextChangedListener(new TextFieldTextWatcher(this));
        overlay = new View(host.getActivity());
        // The overlay is as large as the screen, so a tap anywhere outside the field reaches its
        // click listener.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            Math.round(AppHelper.getScreenSize().width),
            Math.round(AppHelper.getScreenSize().height));
        overlay.setLayoutParams(lp);
        overlay.setPadding(0, 0, 0, 0);
        TextFieldClickListener olistener = new TextFieldClickListener(this);
        overlay.setOnClickListener(olistener);
    }

    @Override
    protected void onLayout() {
        // The input fills the component's whole size, with no side margin, unlike the text area.
        inputField.getLayoutParams().width = Math.round(getSize().width);
        inputField.getLayoutParams().height = Math.round(getSize().height);
    }

    @Override
    public void onRefresh() {
        FrameLayout fl = (FrameLayout) getContainer().getParent();
        if (fl != null) {
            ViewGroup.LayoutParams lp = fl.getLayoutParams();
            // Width follows the parent's layout width minus two units; the height is kept.
            float w = lp.width - 2.0f * Theme.getUnit();
            setSize(new Size(w, getSize().height));
        }
    }
}
