/*
 * Turns one raw result block into a row count from the header, a list of column names and rows of
 * KeyValueStore cells. When the block holds the error token, it instead becomes an SQL status with
 * the error text as its message. The constructor fills every field once, after reset, and the
 * getters only read them.
 */
package com.galvorio.ui;

import java.util.ArrayList;

/**
 * Parses and holds a single query result block. The first line holds the
 * column names followed by a numeric value, the following lines hold the rows.
 */
public class QueryResult {
    /**
     * Stays NONE unless the error token is found or a row's cell count differs from the header's.
     */
    private QueryStatus status;
    private int requestId;
    private ArrayList rows;
    private ArrayList columnNames;
    private long rowCount;
    private String message;

    public QueryResult(String raw) {
        reset();
        // An error token anywhere in the block sends it to the error branch below, and no rows are
        // parsed.
        if (StringUtils.indexOf(WebUtils.getErrorToken(), raw) == -1) {
            ArrayList lines = StringUtils.splitKeepingInnerEmpty(raw, WebUtils.getRowToken());
            for (int i = 0; i < lines.size(); i++) {
                ArrayList cells = StringUtils.splitKeepingInnerEmpty(
                    (String) lines.get(i), WebUtils.getColumnToken());
                // The first line is the header. Its last cell is parsed as the numeric value kept
                // in rowCount and then dropped, so columnNames holds only the names.
                if (i <= 0) {
                    // For header cells id, name and 42, rowCount becomes 42 and columnNames
                    // becomes id and name.
                    rowCount = ValueUtils.parseInt((String) cells.get(cells.size() - 1));
                    cells.remove(cells.size() - 1);
                    columnNames = cells;
                } else if (columnNames.size() != cells.size()) {
                    setStatus(QueryStatus.SQL);
                    message = raw;
                } else {
                    KeyValueStore row = new KeyValueStore();
                    for (int j = 0; j < cells.size(); j++) {
                        row.put((String) columnNames.get(j), (String) cells.get(j));
                    }
                    // A row can only be empty when the header held nothing but the number, so its
                    // cells matched an empty column list.
                    if (row.size() > 0) {
                        rows.add(row);
                    }
                }
            }
            return;
        }
        setStatus(QueryStatus.SQL);
        // The message is the text after the first error token. If nothing follows the token, the
        // split drops the empty last part and the text before the token is used instead.
        ArrayList errLines = StringUtils.splitKeepingInnerEmpty(raw, WebUtils.getErrorToken());
        if (errLines.size() > 1) {
            message = (String) errLines.get(1);
        } else {
            message = (String) errLines.get(0);
        }
    }

    private void reset() {
        status = QueryStatus.NONE;
        rows = new ArrayList();
        columnNames = new ArrayList();
        rowCount = 0L;
        message = "";
    }

    public KeyValueStore getRow(int index) {
        return (KeyValueStore) rows.get(index);
    }
    public QueryStatus getStatus() { return status; }
    public String getCell(String col, int row) {
        KeyValueStore store = (KeyValueStore) rows.get(row);
        return store.get(col);
    }
    public void setStatus(QueryStatus value) { status = value; }
    public void setRequestId(int value) { requestId = value; }
    /**
     * False after any row mismatch or error token.
     */
    public boolean isOk() { return status == QueryStatus.NONE; }
    public long getRowCount() { return rowCount; }
    public long getTimestamp() { return rowCount; }
    public String getMessage() { return message; }
    public int getRequestId() { return requestId; }
}
