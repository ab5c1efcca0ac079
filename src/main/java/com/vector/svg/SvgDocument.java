/*
 * Holds a parsed SVG tree and renders it to an Android Picture. The static loaders open a stream
 * from a resource, an asset or the caller, pass it to SvgParser and return the document it builds.
 * The resource and asset loaders close their own stream. getRefTarget and resolveRef turn "#id"
 * references into nodes with a depth-first search and cache each answer in refCache.
 */
package com.vector.svg;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Picture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvgDocument {
   private RootNode root = null;
   private String title = "";
   private String description = "";
   private StyleSheet styleSheet = null;
   /**
    * Converts the root's width and height Lengths to pixels; the constructor sets it to 96.
    */
   private float dpi;
   private StyleStack styles;
   /**
    * Maps an id to the node found for it, with null stored for ids not found, so each id is
    * searched at most once.
    */
   Map refCache;

   protected SvgDocument() {
      dpi = 96.0F;
      styles = new StyleStack();
      refCache = new HashMap();
   }

   public static SvgDocument loadFromContext(Context context, int resId) throws SvgParseException {
      return loadFromResources(context.getResources(), resId);
   }

   /**
    * If open throws, its IOException propagates before the try block. A parse failure still closes
    * the stream in finally, and a failing close is ignored, so the caller sees the parse outcome.
    */
   public static SvgDocument loadFromAssets(AssetManager assetManager, String filename) throws SvgParseException, IOException {
      SvgParser parser = new SvgParser();
      InputStream stream = assetManager.open(filename);

      SvgDocument document;
      try {
         document = parser.parse(stream);
      } finally {
         try {
            stream.close();
         } catch (IOException ignored) {
            ;
         }

      }

      return document;
   }

   /**
    * Uses the same close-in-finally pattern as loadFromAssets. openRawResource reports a missing
    * id with the unchecked Resources.NotFoundException.
    */
   public static SvgDocument loadFromResources(Resources resources, int resId) throws SvgParseException {
      SvgParser parser = new SvgParser();
      InputStream stream = resources.openRawResource(resId);

      SvgDocument document;
      try {
         document = parser.parse(stream);
      } finally {
         try {
            stream.close();
         } catch (IOException ignored) {
            ;
         }

      }

      return document;
   }

   /**
    * Unlike the other loaders, this one does not close the stream; it belongs to the caller.
    */
   public static SvgDocument loadFromStream(InputStream stream) throws SvgParseException {
      SvgParser parser = new SvgParser();
      return parser.parse(stream);
   }

   /**
    * For example, a width of 200 px with a view box of 100 by 50 gives a height of 200 * 50 / 100
    * = 100, and both sizes are rounded up to whole pixels. The root height is used only when there
    * is no view box.
    */
   public Picture renderPicture() {
      if (this.root.width != null) {
         float width = this.root.width.toPixels(this.dpi);
         float height = width;
         // The view box aspect ratio decides the height when present
         if (this.root.viewBox != null) {
            height = width * this.root.viewBox.height / this.root.viewBox.width;
         } else if (this.root.height != null) {
            height = this.root.height.toPixels(this.dpi);
         }

         return this.renderPicture((int)Math.ceil(width), (int)Math.ceil(height));
      } else {
         return this.renderPicture(512, 512);
      }
   }

   /**
    * The viewport starts at the origin and covers the whole picture. endRecording must follow
    * render before the Picture can be drawn.
    */
   public Picture renderPicture(int width, int height) {
      Picture picture = new Picture();
      Canvas canvas = picture.beginRecording(width, height);
      Box viewport = new Box(0.0F, 0.0F, width, height);
      Renderer renderer = new Renderer(canvas, viewport, this.dpi);
      renderer.render(this, null, null, false);
      picture.endRecording();
      return picture;
   }

   /**
    * Accepts only a leading # followed by at least one character, so "#a" looks up "a" while "#",
    * null and a bare id give null.
    */
   protected Node getRefTarget(String ref) {
      return ref != null && ref.length() > 1 && ref.startsWith("#") ? this.resolveRef(ref.substring(1)) : null;
   }

   protected void setRoot(RootNode root) {
      this.root = root;
   }

   protected void addStyles(StyleStack style) {
      this.styles.merge(style);
   }

   protected RootNode getRoot() {
      return this.root;
   }

   protected void setTitle(String title) {
      this.title = title;
   }

   protected List getStyleEntries() {
      return this.styles.getEntries();
   }

   protected void setDescription(String description) {
      this.description = description;
   }

   /**
    * The root id is checked first and is never cached. Other ids are served from refCache, or
    * found by findById and then cached whether or not a node was found.
    */
   protected Node resolveRef(String refId) {
      if (refId != null && refId.length() != 0) {
         Node result;
         if (refId.equals(this.root.id)) {
            result = this.root;
         } else if (this.refCache.containsKey(refId)) {
            result = (Node)this.refCache.get(refId);
         } else {
            result = this.findById(this.root, refId);
            this.refCache.put(refId, result);
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * The starting node is cast to IdNode, so it must be one. Children are checked in list order,
    * and the search descends only into children that are both IdNode and ParentNode.
    */
   private IdNode findById(ParentNode node, String targetId) {
      IdNode idNode = (IdNode)node;
      if (targetId.equals(idNode.id)) {
         return idNode;
      }

      // Depth-first search through children that carry an id
      for (Node child : (List<Node>)node.getChildren()) {
         if (child instanceof IdNode) {
            idNode = (IdNode)child;
            if (targetId.equals(idNode.id)) {
               return idNode;
            }

            if (child instanceof ParentNode) {
               idNode = this.findById((ParentNode)child, targetId);
               if (idNode != null) {
                  return idNode;
               }
            }
         }
      }

      return null;
   }

   protected boolean hasStyles() {
      return !this.styles.isEmpty();
   }

   protected StyleSheet getStyleSheet() {
      return this.styleSheet;
   }
}
