/*
 * Cuts a raw server reply at the result token and parses each inner piece as a QueryResult. For
 * each failed result it appends a labelled line to message. A reply holding the error token
 * anywhere is not split into results; it is marked SQL with the error text as its message.
 */
package com.galvorio.ui;

import java.util.ArrayList;

/**
 * Splits a server response into its query results and collects the
 * error messages of the results that failed.
 */
public class ServerResponse {
    private ResponseStatus status;
    private String message;
    private ArrayList results;
    private int requestId;

    public ServerResponse(String raw) {
        setStatus(ResponseStatus.NONE);
        message = "";
        results = new ArrayList();
        if (StringUtils.indexOf(WebUtils.getErrorToken(), raw) == -1) {
            ArrayList parts = StringUtils.splitKeepingInnerEmpty(raw, WebUtils.getResultToken());
            // Only the pieces between the first and last are parsed. With four pieces, indexes 1
            // and 2 become results, and the label number is that index, so it starts at 1.
            for (int i = 1; i < parts.size() - 1; i++) {
                QueryResult result = new QueryResult((String) parts.get(i));
                results.add(result);
                if (!result.isOk()) {
                    setStatus(ResponseStatus.RESULT);
                    // Messages of several failed results are joined with no separator between
                    // them.
                    message = message + "Error for Result ";
                    message = message + ValueUtils.intToString(i);
                    message = message + ":";
                    message = message + result.getMessage();
                }
            }
        } else {
            setStatus(ResponseStatus.SQL);
            ArrayList tokens = StringUtils.splitKeepingInnerEmpty(raw, WebUtils.getErrorToken());
            // Same rule as in QueryResult: the text after the first error token, or the text
            // before it when nothing follows.
            if (tokens.size() > 1) {
                message = (String) tokens.get(1);
            } else {
                message = (String) tokens.get(0);
            }
        }
    }

    public int getCount() { return results.size(); }
    public QueryResult getResult(int index) {
        return (QueryResult) results.get(index);
    }
    public void setStatus(ResponseStatus value) { status = value; }
    public ResponseStatus getStatus() { return status; }
    public void setRequestId(int value) { requestId = value; }
    public boolean isOk() { return status == ResponseStatus.NONE; }
    public String getMessage() { return message; }
    public int getRequestId() { return requestId; }
}
