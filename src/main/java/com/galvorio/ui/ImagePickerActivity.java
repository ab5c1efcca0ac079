/*
 * An activity that turns a gallery pick into a Bitmap for a registered callback and routes the
 * Back key to the shared app state. onActivityResult acts only on SELECT_IMAGE requests that
 * returned RESULT_OK and only when a callback is set. If decoding throws an IOException, the stack
 * trace is printed and the callback is not called.
 */
package com.galvorio.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.IOException;

public class ImagePickerActivity extends Activity {

  private BitmapCallback imageCallback;

  public void setImageCallback(BitmapCallback imageCallback) {

    this.imageCallback = imageCallback;

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    if(requestCode == RequestCode.SELECT_IMAGE.getCode()) {

      if(resultCode == RESULT_OK) {

        Uri targetUri = data.getData();

        if(imageCallback != null) {

          try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
            imageCallback.onBitmap(bitmap);
          } catch(IOException e) {
            e.printStackTrace();
          }

        }

      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if(keyCode == KeyEvent.KEYCODE_BACK) {
      AppConfig appState = AppHelper.getAppState();
      appState.goBack();
    }

    // Returning true consumes every key press, Back included, so no key reaches the default
    // activity handling.
    return true;
  }

}
