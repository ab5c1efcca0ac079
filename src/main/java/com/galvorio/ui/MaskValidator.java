/*
 * Judges single characters against time-style mask codes: # is any digit, H is an hour digit and m
 * is a minute digit. A first H allows 0-2, and an H after an H allows only 0-3 when the previous
 * digit was 2, so 23 passes but 24 fails. A first m allows 0-5 and a following m allows any digit.
 */
package com.galvorio.ui;

public class MaskValidator {

    public static boolean isFormatChar(char input) {

        return input == '#' || input == 'H' || input == 'm';

    }

    /**
     * A maskChar outside the three codes returns false, so callers check isFormatChar first.
     */
    public static boolean matchesFormat(char input, char maskChar, char previousChar, char previousMaskChar) {

        boolean result = false;

        String inputString = ValueUtils.charToString(input);

        String previousString = ValueUtils.charToString(previousChar);

        if (maskChar == '#') {

            result = "0123456789".contains(inputString);

        } else {

            if (maskChar == 'H' && previousMaskChar != 'H') {

                result = "012".contains(inputString);

            } else {

                if (maskChar == 'H' && previousMaskChar == 'H') {

                    if ("2".equals(previousString)) {

                        result = "0123".contains(inputString);

                    } else {

                        result = "0123456789".contains(inputString);

                    }

                } else {

                    if (maskChar == 'm' && previousMaskChar != 'm') {

                        result = "012345".contains(inputString);

                    } else {

                        if (maskChar == 'm' && previousMaskChar == 'm') {

                            result = "0123456789".contains(inputString);

                        }

                    }

                }

            }

        }

        return result;

    }

}
