/*
 * Carries one validation outcome: it is valid until a failing rule sets it false with a message,
 * and it records the FieldValidator that produced it.
 */
package com.galvorio.ui;

public class ValidationResult {

    public boolean isValid() {

        return valid;

    }

    public void setMessage(String message) {

        this.message = message;

    }

    public void setValid(boolean input) {

        valid = input;

    }

    public void setOwningField(FieldValidator owningField) {

        this.owningField = owningField;

    }

    private String message = "";

    private FieldValidator owningField;

    private boolean valid = true;

}
