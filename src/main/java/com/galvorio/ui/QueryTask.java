/*
 * Background task that sends one SQL query through its DbRequest and delivers the parsed
 * QueryResult to its callbacks on the UI thread. doInBackground passes the SQL to sendRequest with
 * blocking off. onPostExecute shows any SQL error message when the request allows it, then gives
 * each callback the result and fires it. Set the request id and callbacks before execute, because
 * both are read while the task runs.
 */
package com.galvorio.ui;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

class QueryTask extends AsyncTask {
    private ArrayList callbacks;
    private int requestId;
    final DbRequest request;
    QueryTask(DbRequest request) {
        this.request = request;
    }
    private QueryResult runQuery(String sqlText) {
        // Resetting here gives each query its own budget of session-error resends.
        request.retryCount = 0;
        String reply;
        reply = request.sendRequest(sqlText, false);
        QueryResult qr;
        // An empty reply counts as no connection and is marked NO_INTERNET instead of being
        // parsed.
        if (!reply.isEmpty()) {
            qr = new QueryResult(reply);
        } else {
            qr = new QueryResult("");
            qr.setStatus(QueryStatus.NO_INTERNET);
        }
        return qr;
    }
    /**
     * Only the first string is used; DbRequest always passes exactly one.
     */
    protected QueryResult computeResult(String ... queries) {
        QueryResult result;
        result = runQuery(queries[0]);
        result.setRequestId(requestId);
        return result;
    }
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
    protected void deliverResult(QueryResult qr) {
        if (request.showErrors && qr.getStatus() == QueryStatus.SQL && !qr.getMessage().isEmpty()) {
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

    /**
     * Empty hook; this class never publishes progress.
     */
    protected void onProgress(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((QueryResult) o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return computeResult((String[])objects);
    }
}
