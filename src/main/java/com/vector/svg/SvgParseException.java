package com.vector.svg;

/**
 * Thrown when a document cannot be read or is not well-formed SVG.
 */
public class SvgParseException extends Exception {
   public SvgParseException(String message, Throwable cause) {
      super(message, cause);
   }
}
