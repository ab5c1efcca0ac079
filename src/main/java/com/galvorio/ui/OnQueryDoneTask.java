package com.galvorio.ui;

/**
 * Passes the payload, cast to QueryResult, to the page's onQueryDone.
 */
class OnQueryDoneTask extends Task {

  final Page page;

  OnQueryDoneTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onQueryDone((QueryResult)payload);

  }

}
