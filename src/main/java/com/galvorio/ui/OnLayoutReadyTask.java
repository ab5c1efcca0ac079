package com.galvorio.ui;

/**
 * Passes the payload, cast to CircleView, to the page's onLayoutReady.
 */
class OnLayoutReadyTask extends Task {

  final Page page;

  OnLayoutReadyTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onLayoutReady((CircleView)payload);

  }

}
