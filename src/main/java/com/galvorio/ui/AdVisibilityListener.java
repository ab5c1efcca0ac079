/*
 * Listens to one banner's ad events and, when loading fails, marks the owning AdView unloaded and
 * hides it.
 */
package com.galvorio.ui;

class AdVisibilityListener extends com.google.android.gms.ads.AdListener {

  final AdView view;

  AdVisibilityListener(AdView view) {

    super();
    this.view = view;

  }

  @Override
  public void onAdFailedToLoad(int errorCode) {

    super.onAdFailedToLoad(errorCode);
    view.loaded = false;
    view.setAdVisible(false);

  }

}
