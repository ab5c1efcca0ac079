package com.vector.svg;

/**
 * The CSS rules of a document.
 */
public class StyleSheet {
}
