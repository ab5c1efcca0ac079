/*
 * Abstract callback whose onBitmap method receives a Bitmap from its caller.
 */
package com.galvorio.ui;

import android.graphics.Bitmap;

public abstract class BitmapCallback {

    public abstract void onBitmap(Bitmap bitmap);
}
