/*
 * Checks one text value against a field's rules and returns a ValidationResult holding the first
 * failure message, or a valid result when nothing fails. Rules are tried in a fixed order:
 * mandatory, maximum length, then either the character mask or the integer range, never both. Each
 * mask position is judged by MaskValidator, which also sees the previous input and mask characters
 * so it can check pairs of digits.
 */
package com.galvorio.ui;

public class FieldValidator {

    /**
     * value must be non-null because its length is read straight away; an empty value skips the
     * mask check entirely.
     */
    public ValidationResult validate(String value) {

        ValidationResult result = new ValidationResult();

        result.setOwningField(this);

        // The nested else chain means only the first failing rule sets the message, and later
        // rules are not tried.
        if (isMandatory() && value.length() <= 0) {

            result.setValid(false);

            result.setMessage("is mandatory");

        } else {

            if (hasMaxLength() && value.length() > getMaxLength()) {

                result.setValid(false);

                String message = "";

                message = message + "cannot be longer than ";

                message = message + ValueUtils.intToString(getMaxLength());

                message = message + " characters";

                result.setMessage(message);

            } else {

                if (hasPattern()) {

                    if (value.length() > 0) {

                        boolean isValid = true;

                        // A mask demands an exact length: a five-character mask such as ##:##
                        // rejects four- or six-character input before any character is examined.
                        if (pattern.length() == value.length()) {

                            isValid = true;

                        } else {

                            isValid = false;

                        }

                        if (isValid) {

                            // Each mask character is checked against the input character at the same position
                            char previousChar = '\0';

                            char previousPatternChar = '\0';

                            char currentChar = '\0';

                            char currentPatternChar = '\0';

                            // The loop does not stop at a mismatch, but isValid can only turn
                            // false, so one bad position fails the whole value.
                            for (int index = 0; index < pattern.length(); index = index + 1) {

                                currentChar = '\0';

                                if (index < value.length()) {

                                    currentChar = value.charAt(index);

                                }

                                currentPatternChar = pattern.charAt(index);

                                // Literal mask characters are not compared with the input, so mask
                                // ##-## accepts 12x34.
                                if (MaskValidator.isFormatChar(currentPatternChar)) {

                                    if (!MaskValidator.matchesFormat(currentChar, currentPatternChar, previousChar, previousPatternChar)) {

                                        isValid = false;

                                    }

                                }

                                // The previous pair is tracked even across literal positions,
                                // which lets the second H digit be capped at 3 after a leading 2.
                                previousChar = currentChar;

                                previousPatternChar = currentPatternChar;

                            }

                        }

                        if (!isValid) {

                            result.setValid(false);

                            result.setMessage("is invalid");

                        }

                    }

                } else {

                    // Reached only when no pattern is set; the minimum is tested before the
                    // maximum, and each test parses the value as an integer.
                    if (hasMinValue() && ValueUtils.parseInt(value) < getMinValue()) {

                        result.setValid(false);

                        String message = "";

                        message = message + "cannot be less than ";

                        message = message + ValueUtils.intToString(getMinValue());

                        result.setMessage(message);

                    } else {

                        if (hasMaxValue() && ValueUtils.parseInt(value) > getMaxValue()) {

                            result.setValid(false);

                            String message = "";

                            message = message + "cannot be greater than ";

                            message = message + ValueUtils.intToString(getMaxValue());

                            result.setMessage(message);

                        }

                    }

                }

            }

        }

        return result;

    }

    public boolean hasPattern() {

        return pattern != null;

    }

    public FieldType getType() {

        return type;

    }

    public boolean hasDefaultValue() {

        // An empty string means no default, and the field starts that way.
        return !"".equals(defaultValue);

    }

    public int getMinValue() {

        return minValue;

    }

    public boolean hasMaxValue() {

        return maxValueEnabled;

    }

    public String getPattern() {

        return pattern;

    }

    public boolean hasMinValue() {

        return minValueEnabled;

    }

    public int getMaxValue() {

        return maxValue;

    }

    public boolean isMandatory() {

        return mandatory;

    }

    public String getDisplayValue() {

        // With no default set, the fallback value is shown instead.
        if ("".equals(defaultValue)) {

            return fallbackValue;

        } else {

            return defaultValue;

        }

    }

    public int getMaxLength() {

        return maxLength;

    }

    public void setType(FieldType type) {

        this.type = type;

    }

    public boolean hasMaxLength() {

        // -1 is the disabled marker; a limit of 0 would reject every non-empty value.
        return maxLength > -1;

    }

    private boolean maxValueEnabled = false;

    private String defaultValue = "";

    private int minValue;

    private int maxLength = -1;

    private String fallbackValue = "";

    /**
     * Null means no mask is applied, as hasPattern tests.
     */
    private String pattern;

    private boolean mandatory = false;

    private int maxValue;

    private FieldType type = FieldType.NONE;

    private boolean minValueEnabled = false;

}
