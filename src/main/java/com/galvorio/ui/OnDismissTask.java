/*
 * A task that hands its payload, cast to ServerResponse, to a Page's onDismiss.
 */
package com.galvorio.ui;

class OnDismissTask extends Task {

  final Page page;

  OnDismissTask(Page page) {

    super();
    this.page = page;

  }

  @Override
  public void execute() {

    page.onDismiss((ServerResponse)payload);

  }

}
