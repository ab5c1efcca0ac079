package com.galvorio.ui;

/**
 * Passes the payload, cast to QueryResult, to the page's onBack.
 */
class OnBackTask extends Task {

  final Page page;

  OnBackTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onBack((QueryResult)payload);

  }

}
