/*
 * Sends SQL to a server as an HTTP form post and hands the results back through Triggers.
 * queryWithCallbacks and transact each take a new request id from the app state and run a
 * QueryTask or TransactionTask on the thread pool. Those tasks call sendRequest in the background
 * and fire their callbacks when it completes. sendRequest builds the form fields, encrypts the SQL
 * when an encryption key is configured, and resends after a session error once it has fired the
 * app's login trigger. The server URL, key, session secret and user name are copied from the app
 * state at construction, and the last two are refreshed after each login.
 */
package com.galvorio.ui;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

public class DbRequest {
    private ArrayList callbacks = new ArrayList();
    private ArrayList binders = new ArrayList();
    /**
     * Counts session-error resends for the current send. Both tasks reset it to zero before each
     * request, and sendRequest stops resending at 10.
     */
    int retryCount;
    /**
     * Read by both tasks to decide whether SQL error messages are shown to the user.
     */
    boolean showErrors = true;
    private int requestId;
    private String serverUrl;
    private String encryptionKey;
    private String sessionSecret;
    private String userName;

    /**
     * Returns the raw server reply, or the session error token when no login can be obtained or
     * the resends run out. BLOCK is Y when TransactionTask calls this and N when QueryTask does.
     */
    String sendRequest(String sql, boolean blocking) {
        KeyValueStore store;
        store = new KeyValueStore();
        if (blocking) {
            store.put("BLOCK", "Y");
        } else {
            store.put("BLOCK", "N");
        }
        if (encryptionKey != null) {
            // An encrypted request needs a logged-in user, so the login trigger is fired once to
            // get one before the method gives up.
            if (sessionSecret == null || userName == null) {
                Trigger onLogin;
                onLogin = AppHelper.getAppState().getLoginTrigger();
                if (onLogin != null) {
                    onLogin.fire();
                    userName = AppHelper.getAppState().getUserName();
                    sessionSecret = AppHelper.getAppState().getSessionSecret();
                }
                if (sessionSecret == null || userName == null) {
                    return WebUtils.getSessionErrorToken();
                }
            }
            EncryptedPayload payload;
            payload = new EncryptedPayload();
            payload.setPlainText(sql);
            // The cipher secret is an HMAC-SHA256 hex digest built from the encryption key and the
            // session secret, so a new session secret yields a new secret.
            payload.setSecret(CryptoUtils.hmacSha256Hex(encryptionKey, sessionSecret));
            payload.encryptPayload();
            store.put("IV", payload.getIvBase64());
            store.put("SALT", payload.getSaltBase64());
            store.put("CHECK", payload.getHash());
            store.put("SQL", payload.getCipherTextBase64());
            store.put("PLATFORM", AppHelper.getPlatformCode());
            store.put("USER", userName);
        } else {
            store.put("SQL", sql);
        }
        String rs;
        rs = WebUtils.postForm(serverUrl, store);
        // A reply containing the session error token starts a fresh login and a recursive resend,
        // up to 10 resends counted in retryCount. After that the token itself is returned.
        if (rs.contains(WebUtils.getSessionErrorToken())) {
            Trigger onLogin = AppHelper.getAppState().getLoginTrigger();
            if (onLogin != null) {
                onLogin.fire();
                userName = AppHelper.getAppState().getUserName();
                sessionSecret = AppHelper.getAppState().getSessionSecret();
            }
            if (retryCount >= 10) {
                rs = WebUtils.getSessionErrorToken();
            } else {
                retryCount = retryCount + 1;
                rs = sendRequest(sql, blocking);
            }
        }
        return rs;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Wraps the statements in one script, so [a, b] becomes "start transaction;a;b;commit;". The
     * new request id is returned at once while the task runs in the background.
     */
    public int transact(ArrayList transactions, ArrayList callbacks) {
        int nextId;
        AppConfig app;
        app = AppHelper.getAppState();
        nextId = app.nextRequestId();
        requestId = nextId;
        String request = "start transaction;";
        for (Iterator i = transactions.iterator(); i.hasNext(); ) {
            String sql = (String)i.next();
            sql = sql + ";";
            request = request + sql;
        }
        request = request + "commit;";
        TransactionTask task = new TransactionTask(this);
        task.setRequestId(requestId);
        task.setCallbacks(callbacks);
        // Since Honeycomb, AsyncTask runs tasks one after another by default, so the thread pool
        // executor is used to let requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{request});
        } else {
            task.execute(new String[]{request});
        }
        return requestId;
    }

    /**
     * Runs only when the response is ok: it copies the first row of result i into binder i and
     * stops at whichever list is shorter. A result with no rows skips its binder but still
     * advances the index. Each stored callback is then fired, and the response is given only to
     * callbacks that do not already hold a result.
     */
    public void dispatchResult(ServerResponse response) {
        if (response.isOk()) {
            int binderIndex = 0;
            for (int i = 0; i < response.getCount() && binderIndex < binders.size(); i++) {
                BindingManager binder;
                binder = (BindingManager)binders.get(binderIndex);
                QueryResult r = response.getResult(i);
                if (r.getRowCount() >= 1) {
                    binder.setBindings(r.getRow(0));
                }
                binderIndex++;
            }
        }
        for (int i = 0; i < callbacks.size(); i++) {
            Trigger t = (Trigger)callbacks.get(i);
            if (!t.hasResult()) {
                t.setResult(response);
            }
            t.fire();
        }
    }

    /**
     * Runs the query with no callbacks, so the task only shows SQL errors.
     */
    public void query(String sql) {
        queryWithCallbacks(sql, null);
    }

    public void queryWithCallback(String sql, Trigger callback) {
        ArrayList callbacks;
        callbacks = new ArrayList();
        callbacks.add(callback);
        queryWithCallbacks(sql, callbacks);
    }

    public void queryWithCallbacks(String sql, ArrayList callbacks) {
        // Callbacks may be null, as query passes them, and the task then skips delivery.
        requestId = AppHelper.getAppState().nextRequestId();
        QueryTask task;
        task = new QueryTask(this);
        task.setRequestId(requestId);
        task.setCallbacks(callbacks);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sql});
        } else {
            task.execute(new String[]{sql});
        }
    }

    public void transactWithCallback(ArrayList sql, Trigger callback) {
        ArrayList callbacks;
        callbacks = new ArrayList();
        callbacks.add(callback);
        transact(sql, callbacks);
    }

    public void setShowErrors(boolean value) {
        showErrors = value;
    }

    /**
     * Takes a snapshot of the app's connection settings; a later login updates the user name and
     * session secret only on this instance.
     */
    public DbRequest() {
        AppConfig app;
        app = AppHelper.getAppState();
        serverUrl = app.getServerUrl();
        sessionSecret = app.getSessionSecret();
        userName = app.getUserName();
        encryptionKey = app.getEncryptionKey();
    }
}
