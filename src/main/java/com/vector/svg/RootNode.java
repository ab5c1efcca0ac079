package com.vector.svg;

import com.caverock.androidsvg.SVG;

/**
 * The outermost svg element. width, height and viewBox stay null when the attribute is absent.
 * The AndroidSVG document parsed from the same file is kept for drawing.
 */
public class RootNode extends GroupBase {
   public Length width;
   public Length height;
   public Box viewBox;
   SVG svg;
}
