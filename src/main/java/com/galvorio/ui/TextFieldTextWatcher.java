/*
 * Text watcher that, in edit mode only, reformats or refuses each change to a text field according
 * to its FieldValidator. The component rewrites masked and currency text, while the integer and
 * length rules delete refused input.
 */
package com.galvorio.ui;

import android.text.Editable;
import android.text.TextWatcher;

class TextFieldTextWatcher implements TextWatcher {
    final TextFieldComponent component;

    TextFieldTextWatcher(TextFieldComponent component) {
        this.component = component;
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
        int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start,
        int before, int count) {
        boolean allow = true;
        // Suppressed changes and changes outside edit mode return at once. This keeps applyMask
        // and formatCurrency from re-entering through their own setText.
        if (component.suppressWatcher
            || !component.editing) {
            return;
        }
        FieldValidator state = component.getValidator();
        if (state == null) {
            return;
        }
        if (state.hasPattern()) {
            component.applyMask(s, start, before, count);
        } else if (state.getType() == FieldType.CURRENCY) {
            component.formatCurrency(s, start, before, count);
        } else {
            if (state.getType() == FieldType.INTEGER) {
                // For integers an empty text is allowed, and any text with a non-digit is refused.
                allow = s.length() == 0
                    || StringUtils.isDigits(s.toString());
            }
            // s is the whole text after the change.
            if (allow && state.hasMaxLength()) {
                if (s.length() > state.getMaxLength()) {
                    allow = false;
                }
            }
            // A refused change is taken out again.
            if (!allow) {
                // The inserted run from start to start+count is deleted with the watcher
                // suppressed. Typing a into 12 gives 12a, which fails the digit check, and
                // delete(2, 3) restores 12.
                component.suppressWatcher = true;
                component.inputField.getText().delete(start, start + count);
                component.suppressWatcher = false;
            }
        }
    }
}
