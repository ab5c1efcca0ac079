/*
 * Turns an SVG byte stream into an SvgDocument. The data is buffered once so that AndroidSVG and
 * an XML pull parser can each read it from the start. Read, XML and AndroidSVG failures all reach
 * the caller as SvgParseException, with the underlying exception as the cause.
 */
package com.vector.svg;

import android.graphics.RectF;
import android.util.Xml;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing is done by AndroidSVG. The stream is read to its end but not closed; the root element's
 * id, width and height are then read from the same bytes, the view box, title and description from
 * AndroidSVG.
 */
public class SvgParser {
   private static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
   /**
    * The pattern must match the whole attribute value: optional whitespace, a signed decimal with
    * an optional exponent, then an optional unit from the list. For example, " 12pt " gives "12"
    * and "pt". "auto", or a unit outside the list such as "vw", does not match.
    */
   private static final Pattern LENGTH = Pattern.compile("\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*(px|em|ex|in|cm|mm|pt|pc|%)?\\s*");

   public SvgDocument parse(InputStream stream) throws SvgParseException {
      byte[] data = this.readAll(stream);
      SVG svg;
      try {
         // AndroidSVG reads from its own stream over the buffer, so data is still whole for
         // readRoot.
         svg = SVG.getFromInputStream(new ByteArrayInputStream(data));
      } catch (SVGParseException e) {
         throw new SvgParseException(e.getMessage(), e);
      }

      // readRoot runs only after AndroidSVG has accepted the bytes, so its own checks add only the
      // root element test.
      RootNode root = this.readRoot(data);
      root.svg = svg;
      // AndroidSVG reports the view box as edges, so a viewBox of "10 20 100 50" arrives here as
      // 10, 20, 110, 70.
      RectF viewBox = svg.getDocumentViewBox();
      if (viewBox != null) {
         root.viewBox = Box.fromBounds(viewBox.left, viewBox.top, viewBox.right, viewBox.bottom);
      }

      SvgDocument document = new SvgDocument();
      document.setRoot(root);
      // Title and description are set only when the document has them.
      if (svg.getDocumentTitle() != null) {
         document.setTitle(svg.getDocumentTitle());
      }
      if (svg.getDocumentDescription() != null) {
         document.setDescription(svg.getDocumentDescription());
      }
      return document;
   }

   private byte[] readAll(InputStream stream) throws SvgParseException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      try {
         int count;
         // read can return fewer bytes than the buffer holds, so only count bytes are copied each
         // pass, until it returns -1.
         while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
         }
      } catch (IOException e) {
         throw new SvgParseException("Cannot read the SVG stream", e);
      }
      return out.toByteArray();
   }

   /**
    * The first element must be svg, with no namespace or the SVG one.
    */
   private RootNode readRoot(byte[] data) throws SvgParseException {
      try {
         XmlPullParser parser = Xml.newPullParser();
         // With namespaces on, getName gives the local name, so a prefixed svg:svg root in the SVG
         // namespace passes the check below.
         parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
         parser.setInput(new ByteArrayInputStream(data), null);
         int event = parser.next();
         // Skips the XML declaration, doctype, comments and whitespace up to the first start tag;
         // empty data reaches END_DOCUMENT and fails the check below.
         while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
         }
         if (event != XmlPullParser.START_TAG || !"svg".equals(parser.getName())
               || !("".equals(parser.getNamespace()) || SVG_NAMESPACE.equals(parser.getNamespace()))) {
            throw new SvgParseException("The root element is not <svg>", null);
         }

         RootNode root = new RootNode();
         // Only unprefixed attributes are read, and an absent one gives null.
         root.id = parser.getAttributeValue(null, "id");
         root.width = this.parseLength(parser.getAttributeValue(null, "width"));
         root.height = this.parseLength(parser.getAttributeValue(null, "height"));
         return root;
      } catch (XmlPullParserException | IOException e) {
         throw new SvgParseException(e.getMessage(), e);
      }
   }

   private Length parseLength(String text) {
      if (text == null) {
         return null;
      }
      Matcher matcher = LENGTH.matcher(text);
      // A value that does not fit the pattern, such as "10px;", gives null rather than a partial
      // length.
      if (!matcher.matches()) {
         return null;
      }
      // A plain number gets the default unit: "100" becomes 100 "px".
      return new Length(Float.parseFloat(matcher.group(1)), matcher.group(2) == null ? "px" : matcher.group(2));
   }
}
