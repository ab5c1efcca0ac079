package com.galvorio.ui;

/**
 * Passes the payload, cast to TouchState, to the page's onBackgroundPress.
 */
class OnBackgroundPressTask extends Task {

  final Page page;

  OnBackgroundPressTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onBackgroundPress((TouchState)payload);

  }

}
