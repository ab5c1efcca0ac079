/*
 * A frame that hosts one Google Mobile Ads banner and reports the size it takes on screen.
 * setGoogleAdId builds the banner, adds it as a child, marks it loaded and visible, and installs
 * an AdVisibilityListener. On a load failure that listener clears loaded and hides the frame, so
 * getAdSize then returns an empty Size instead of the frame's width and height.
 */
package com.galvorio.ui;

import android.widget.FrameLayout;

public class AdView extends FrameLayout {

  private boolean visible;
  private AppConfig app;
  private com.google.android.gms.ads.AdView adView;
  boolean loaded;

  public Size getAdSize() {

    Size result = new Size();

    if(visible && loaded) {

      result.width = getWidth();
      result.height = getHeight();

    }

    return result;

  }

  public void setAdVisible(boolean visible) {

    this.visible = visible;

    if(visible) {
      setVisibility(VISIBLE);
    }
    else {
      setVisibility(INVISIBLE);
    }

  }

  public void setGoogleAdId(final String value) {

    adView = new com.google.android.gms.ads.AdView(app.getActivity());
    adView.setAdSize(com.google.android.gms.ads.AdSize.g);
    adView.setAdUnitId(value);
    adView.setLayerType(LAYER_TYPE_SOFTWARE, null);
    loaded = true;

    addView(adView);
    visible = true;

    AdVisibilityListener listener = new AdVisibilityListener(this);
    adView.setAdListener(listener);

  }

  protected AdView() {

    super(null);

  }

}
