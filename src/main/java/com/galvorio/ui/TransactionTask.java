/*
 * Background task that sends one transaction script through its DbRequest with blocking on, parses
 * the reply into a ServerResponse and delivers it to its callbacks on the UI thread.
 * DbRequest.transact builds the script, sets the request id and callbacks, and then executes it.
 * Unlike DbRequest.dispatchResult, delivery here replaces each callback's result and touches no
 * binders.
 */
package com.galvorio.ui;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

// Handles server transactions.
class TransactionTask extends AsyncTask {
    private ArrayList callbacks;
    private int requestId;
    final DbRequest request;
    TransactionTask(DbRequest request) {
        this.request = request;
    }
    private ServerResponse runTransaction(String sqlText) {
        // Each transaction starts with a fresh budget of 10 session-error resends.
        request.retryCount = 0;
        String reply;
        // Passing true puts Y in the BLOCK field of the posted form.
        reply = request.sendRequest(sqlText, true);
        ServerResponse qr;
        // An empty reply counts as a lost connection and is marked NO_INTERNET.
        if (!reply.isEmpty()) {
            qr = new ServerResponse(reply);
        } else {
            qr = new ServerResponse("");
            qr.setStatus(ResponseStatus.NO_INTERNET);
        }
        return qr;
    }
    protected ServerResponse computeResult(String ... queries) {
        // This runs on a background thread
        ServerResponse result;
        result = runTransaction(queries[0]);
        result.setRequestId(requestId);
        return result;
    }
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
    protected void deliverResult(ServerResponse qr) {
        // Only SQL-status errors that carry a message are shown, and only if the request allows
        // it; every callback fires whatever the status.
        if (request.showErrors && qr.getStatus() == ResponseStatus.SQL && !qr.getMessage().isEmpty()) {
            AppHelper.getAppState().showMessage(qr.getMessage());
        }
        if (callbacks != null) {
            for (Iterator it = callbacks.iterator(); it.hasNext(); ) {
                Trigger t;
                t = (Trigger) it.next();
                t.setResult(qr);
                t.fire();
            }
        }
    }
    public void setCallbacks(ArrayList callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        onProgress((Integer[]) progress);
    }

    protected void onProgress(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((ServerResponse) o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return computeResult((String[])objects);
    }

}
