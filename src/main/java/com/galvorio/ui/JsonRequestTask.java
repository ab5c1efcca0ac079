/*
 * Runs one HTTP request off the UI thread, parses the reply into a HashMap through a JSON object,
 * and hands the map to a Trigger on the UI thread. The URL is the first execute argument, and
 * setPost and setListener must be called before execute for them to take effect.
 */
package com.galvorio.ui;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class JsonRequestTask extends AsyncTask<String, Integer, HashMap> {

    public void setListener(Trigger listener) {

        this.listener = listener;

    }

    @Override protected HashMap doInBackground(String... params) {

        return runRequest(params);

    }

    protected HashMap runRequest(String... params) {

        return requestJson(params[0]);

    }

    protected void onProgressUpdate(Integer... progress) {

        updateProgress(progress);

    }

    protected void updateProgress(Integer... progress) {

    }

    private HashMap requestJson(String urlString) {

        try {

            StringBuilder builder = new StringBuilder();

            JSONObject json = new JSONObject();

            // When the request fails, the empty JSONObject is kept, so the listener still receives
            // a map, converted from an empty object.
            boolean success = WebUtils.sendRequest(urlString, "", builder, usePost);

            if (success) {

                json = new JSONObject(builder.toString());

            }

            return ValueUtils.jsonToMap(json);

        } catch (JSONException e) {

            // A reply that is not JSON counts as a failed request: the listener gets an empty map.
            return new HashMap();

        }

    }

    public void setPost(boolean value) {

        usePost = value;

    }

    @Override protected void onPostExecute(HashMap result) {

        deliverResult(result);

    }

    protected void deliverResult(HashMap result) {

        // Without a listener the result is dropped; setResult comes before fire so the trigger can
        // read the map when it runs.
        if (listener != null) {

            listener.setResult(result);

            listener.fire();

        }

    }

    private boolean usePost;

    private Trigger listener;

}
