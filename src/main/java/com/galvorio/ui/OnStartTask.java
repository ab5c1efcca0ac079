package com.galvorio.ui;

/**
 * Passes the payload, cast to TouchState, to the page's onStart.
 */
class OnStartTask extends Task {

  final Page page;

  OnStartTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onStart((TouchState)payload);

  }

}
