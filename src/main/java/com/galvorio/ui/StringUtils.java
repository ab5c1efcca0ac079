/*
 * Static string helpers built on String and regex calls. The ASCII checks use literal alphabets,
 * so only A–Z count as upper case and only 0–9 as digits.
 */
package com.galvorio.ui;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isUpperCase(char ch) {
        // Accented and other non-ASCII capitals return false.
        return indexOf("" + ch, "ABCDEFGHIJKLMNOPQRSTUVWXYZ") != -1;
    }

    /**
     * Returns the position of find inside text, or -1. The first argument is the one searched for.
     */
    public static int indexOf(String find, String text) {
        return text.indexOf(find);
    }

    public static boolean startsWith(String text, String search) {
        return text.startsWith(search);
    }

    public static boolean endsWith(String text, String search) {
        return text.endsWith(search);
    }

    public static boolean contains(String find, String text) {
        return indexOf(find, text) != -1;
    }

    public static boolean isDigits(String text) {
        // Empty text returns false. Otherwise the result is true only if every character is one of
        // 0–9, so a sign or a decimal point makes it false.
        boolean result = false;
        if (!text.isEmpty()) {
            int i = 0;
            while (true) {
                if (i >= text.length()) {
                    result = true;
                    break;
                }
                String ch = "" + text.charAt(i);
                if (!"0123456789".contains(ch)) {
                    result = false;
                    break;
                }
                i++;
            }
        }
        return result;
    }

    public static String extractDigits(String text) {
        String result = "";
        // Keeps the 0–9 characters in order, so a1b2 gives 12. Text with no digits gives an empty
        // string.
        for (int i = 0; i < text.length(); i++) {
            String ch = "" + text.charAt(i);
            if (isDigits(ch)) {
                result += ch;
            }
        }
        return result;
    }

    public static String trim(String text) {
        return text.trim();
    }

    public static String replaceText(String find, String replaceWith, String text) {
        return text.replace(find, replaceWith);
    }

    public static String newline() {
        return "\n";
    }

    public static ArrayList splitKeepingInnerEmpty(String text, String delim) {
        // Pattern.quote makes the delimiter literal, and limit -1 keeps every empty part,
        // including trailing ones.
        String[] parts = text.split(Pattern.quote(delim), -1);
        ArrayList result = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            // Only the final part is dropped, and only when it is empty. Splitting a,,b, on a
            // comma gives a, an empty string and b, and an empty text gives an empty list.
            if (i < parts.length - 1 || !parts[i].isEmpty()) {
                result.add(parts[i]);
            }
        }
        return result;
    }

    public static int indexOfUpperCase(String str) {
        // Returns the index of the first A–Z character, or -1 if there is none; helloWorld gives
        // 5.
        int result = -1;
        int i = 0;
        while (true) {
            if (i < str.length()) {
                char ch = str.charAt(i);
                if (isUpperCase(ch)) {
                    result = i;
                    break;
                } else {
                    i++;
                }
            } else {
                break;
            }
        }
        return result;
    }
}
