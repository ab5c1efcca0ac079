package com.vector.svg;

import android.graphics.Canvas;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

/**
 * Draws a parsed document into a canvas through AndroidSVG, fitted into the viewport at the given
 * DPI.
 */
public class Renderer {
   private Canvas canvas;
   private Box viewport;
   private float dpi;

   public Renderer(Canvas canvas, Box viewport, float dpi) {
      this.canvas = canvas;
      this.viewport = viewport;
      this.dpi = dpi;
   }

   /**
    * A null viewBox or positioning keeps the document's own. directRenderingMode changes nothing:
    * AndroidSVG draws the same way into a picture and into any other canvas.
    */
   public void render(SvgDocument document, Box viewBox, PreserveAspectRatio positioning, boolean directRenderingMode) {
      SVG svg = document.getRoot().svg;
      RenderOptions options = new RenderOptions();
      options.viewPort(this.viewport.minX, this.viewport.minY, this.viewport.width, this.viewport.height);
      if (viewBox != null) {
         options.viewBox(viewBox.minX, viewBox.minY, viewBox.width, viewBox.height);
      }
      if (positioning != null) {
         options.preserveAspectRatio(positioning);
      }
      svg.setRenderDPI(this.dpi);
      svg.renderToCanvas(this.canvas, options);
   }
}
