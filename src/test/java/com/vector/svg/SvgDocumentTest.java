/*
 * Renders SVG documents from classpath files, a raw app resource and raw bytes by drawing
 * SvgDocument's recorded Picture into an ARGB bitmap, then checks the bitmap's size and pixel
 * colours. Native graphics mode makes Robolectric draw real pixels. Also covers Box.union, the
 * exception for a malformed file and the one for a missing resource.
 */
package com.vector.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgDocumentTest {

   /**
    * The bitmap takes the picture's own width and height, so the size checks test what the
    * document reports.
    */
   private static Bitmap draw(Picture picture) {
      Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
      new Canvas(bitmap).drawPicture(picture);
      return bitmap;
   }

   /**
    * The file is looked up next to the test class, and the stream is closed once parsing returns
    * or throws.
    */
   private static SvgDocument load(String file) throws Exception {
      try (InputStream in = SvgDocumentTest.class.getResourceAsStream(file)) {
         return SvgDocument.loadFromStream(in);
      }
   }

   /**
    * getIdentifier returns 0 when no raw resource has the name.
    */
   private static int rawId(Context context, String name) {
      return context.getResources().getIdentifier(name, "raw", context.getPackageName());
   }

   @Test
   public void streamDocumentsRenderAtTheirOwnSize() throws Exception {
      // width 1in at 96 DPI, height from the 100x50 view box.
      Bitmap sized = draw(load("sized.svg").renderPicture());
      assertEquals(96, sized.getWidth());
      assertEquals(48, sized.getHeight());
      // Left quarter red, right quarter blue, both sampled on row 24 of 48.
      assertEquals(0xffff0000, sized.getPixel(24, 24));
      assertEquals(0xff0000ff, sized.getPixel(72, 24));

      // No width: 512x512, the 2:1 view box fitted and centred.
      Bitmap square = draw(load("viewbox.svg").renderPicture());
      assertEquals(512, square.getWidth());
      assertEquals(512, square.getHeight());
      assertEquals(0xff00ff00, square.getPixel(256, 256));
      assertEquals(0, square.getPixel(256, 64));
   }

   @Test
   public void rawResourceRendersAtItsSize() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      Bitmap rook = draw(SvgDocument.loadFromContext(context, rawId(context, "white_rook")).renderPicture());
      assertEquals(64, rook.getWidth());
      assertEquals(64, rook.getHeight());
      // The 64 by 64 image is light grey at its centre and transparent near the corner.
      assertEquals(0xfff4f4f4, rook.getPixel(32, 32));
      assertEquals(0, rook.getPixel(4, 4));
   }

   @Test
   public void unionCoversBothBoxes() {
      // The other box starts further left and up and ends inside this one.
      Box box = new Box(10, 10, 20, 20);
      // Box takes x, y, width, height: this box spans 10 to 30 on both axes, the other spans 5 to
      // 15 and 0 to 15, so the union is x 5, y 0, width 25, height 30.
      box.union(new Box(5, 0, 10, 15));
      assertEquals("[5.0 0.0 25.0 30.0]", box.toString());
   }

   @Test
   public void malformedFileGivesSvgParseException() {
      // The rect element is cut off mid-tag, so parsing fails.
      InputStream in = new ByteArrayInputStream("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect".getBytes());
      assertThrows(SvgParseException.class, () -> SvgDocument.loadFromStream(in));
   }

   @Test
   public void missingResourceIsNotFound() {
      Context context = RuntimeEnvironment.getApplication();
      // The unknown name gives id 0, and loading by that id throws Resources.NotFoundException.
      assertThrows(Resources.NotFoundException.class, () -> SvgDocument.loadFromContext(context, rawId(context, "no_such_image")));
   }
}
