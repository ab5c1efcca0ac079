/*
 * When executed, hands its ServerResponse payload to the request's dispatchResult.
 */
package com.galvorio.ui;

class ResponseTask extends Task {
    DbRequest request;
    @Override
    public void execute() {
        request.dispatchResult((ServerResponse)payload);
    }
}
