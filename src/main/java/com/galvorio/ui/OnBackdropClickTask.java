package com.galvorio.ui;

/**
 * Passes the payload, cast to CircleView, to the page's onBackdropClick.
 */
class OnBackdropClickTask extends Task {

  final Page page;

  OnBackdropClickTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onBackdropClick((CircleView)payload);

  }

}
