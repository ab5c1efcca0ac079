/*
 * Static HTTP, URL and intent helpers. sendRequest and postForm open an HttpURLConnection, write a
 * form body when posting, and join the response lines with StringUtils.newline(); requestAsync
 * runs sendRequest off the UI thread through JsonRequestTask. Form values have the $|...|$ marker
 * strings removed by stripTokens before encoding. The open methods start view intents from the
 * Activity held by AppHelper, trying an app URI before a web page.
 */
package com.galvorio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebUtils {

    public static void openFacebookPage(String urlName, String id) {

        Intent launchIntent = null;

        try {

            // getPackageInfo throws when the package is not installed, which switches to the web
            // URL built from urlName; the id is used only in the app URI.
            AppHelper.getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);

            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));

        } catch (Exception e) {

            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + urlName));

        }

        AppHelper.getActivity().startActivity(launchIntent);

    }

    /**
     * Returns the response text, or an empty string when encoding or I/O fails; a malformed URL is
     * rethrown as an unchecked exception.
     */
    public static String postForm(String urlString, KeyValueStore fields) {

        String result = "";

        StringBuilder builder = new StringBuilder();

        StringBuilder body = new StringBuilder();

        ArrayList keys = fields.keys();

        String key = "";

        String value = "";

        String encodedValue = "";

        int i = 0;

        // Keys are taken in the store's key order, and values are encoded but keys are not, so
        // fields a="x y" and b="1&2" give a=x+y&b=1%262.
        for (i = 0; i < keys.size(); i = i + 1) {

            key = (String) keys.get(i);

            value = fields.get(key);

            value = stripTokens(value);

            value = stripTokens(value);

            try {

                encodedValue = URLEncoder.encode(value, "UTF-8");

                // The separator goes before every pair except the first, so no trailing & is left.
                if (i > 0) {

                    body.append("&");

                }

                body.append(key);

                body.append("=");

                body.append(encodedValue);

            } catch (UnsupportedEncodingException e) {

                // An encoding failure abandons the whole post and returns the empty result before
                // any connection is opened.
                return result;

            }

        }

        try {

            URL url = new URL(urlString);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setRequestMethod("POST");

            connection.setDoOutput(true);

            OutputStreamWriter output = new OutputStreamWriter(connection.getOutputStream());

            output.write(body.toString());

            output.flush();

            output.close();

            InputStreamReader input = new InputStreamReader(connection.getInputStream());

            BufferedReader reader = new BufferedReader(input);

            StringBuilder response = new StringBuilder();

            String line = reader.readLine();

            i = 0;

            // Lines are rejoined with StringUtils.newline() between them, so the server's own line
            // endings and any final newline are not kept.
            while (line != null) {

                if (i > 0) {

                    response.append(StringUtils.newline());

                }

                response.append(line);

                i = i + 1;

                line = reader.readLine();

            }

            builder.append(response.toString());

            result = builder.toString();

        } catch (MalformedURLException e) {

            throw new RuntimeException(e.getMessage(), e);

        } catch (IOException e) {

        }

        return result;

    }

    public static void openUrl(String url) {

        Uri uri = Uri.parse(url);

        Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);

        AppHelper.getActivity().startActivity(launchIntent);

    }

    public static String stripTokens(String input) {

        String result = "";

        // Each marker is removed wherever it occurs, one marker after another, so "ab$|R|$cd"
        // becomes "abcd".
        result = StringUtils.replaceText(getErrorToken(), "", input);

        result = StringUtils.replaceText(getSuccessToken(), "", result);

        result = StringUtils.replaceText(getSessionErrorToken(), "", result);

        result = StringUtils.replaceText(getRowToken(), "", result);

        result = StringUtils.replaceText(getColumnToken(), "", result);

        result = StringUtils.replaceText(getResultToken(), "", result);

        return result;

    }

    public static void requestAsync(String urlString, boolean usePost, Trigger listener) {

        JsonRequestTask request = new JsonRequestTask();

        request.setPost(usePost);

        request.setListener(listener);

        // From Honeycomb on, the thread pool executor lets this request run alongside other
        // AsyncTasks instead of queueing behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);

        } else {

            request.execute(urlString);

        }

    }

    public static String getColumnToken() {

        return "$|C|$";

    }

    public static String quoteString(String input) {

        // Doubles any inner single quotes before wrapping the text in quotes, so it's becomes
        // 'it''s'.
        String result = "";

        result = result + "'";

        result = result + escapeQuotes(input);

        result = result + "'";

        return result;

    }

    public static String getSessionErrorToken() {

        return "$|SESSION_ERROR|$";

    }

    public static String getErrorToken() {

        return "$|ERROR|$";

    }

    public static String escapeQuotes(String input) {

        return StringUtils.replaceText("'", "''", input);

    }

    public static void openTwitterProfile(String screenName) {

        Intent launchIntent = null;

        try {

            // If no activity handles the app URI, startActivity throws, and the web profile URL is
            // opened instead.
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + screenName));

            AppHelper.getActivity().startActivity(launchIntent);

        } catch (Exception e) {

            AppHelper.getActivity().startActivity(new

                    Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + screenName)));

        }

    }

    public static String getRowToken() {

        return "$|R|$";

    }

    private static String getSuccessToken() {

        return "$|SUCCESS|$";

    }

    /**
     * The whole response is appended to target and true is returned only when reading completes;
     * on an I/O failure target is left untouched and false is returned. The body is written only
     * for POST, and GET ignores it.
     */
    public static boolean sendRequest(String urlString, String body, StringBuilder target, boolean usePost) {

        boolean result = false;

        try {

            URL url = new URL(urlString);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (usePost) {

                connection.setRequestMethod("POST");

                connection.setDoOutput(true);

                OutputStreamWriter output = new OutputStreamWriter(connection.getOutputStream());

                output.write(body);

                output.flush();

                output.close();

            } else {

                connection.setRequestMethod("GET");

            }

            InputStreamReader input = new InputStreamReader(connection.getInputStream());

            BufferedReader reader = new BufferedReader(input);

            StringBuilder response = new StringBuilder();

            int i = 0;

            String line = reader.readLine();

            while (line != null) {

                if (i > 0) {

                    response.append(StringUtils.newline());

                }

                response.append(line);

                i = i + 1;

                line = reader.readLine();

            }

            target.append(response.toString());

            result = true;

        } catch (MalformedURLException e) {

            throw new RuntimeException(e.getMessage(), e);

        } catch (IOException e) {

        }

        return result;

    }

    public static String getResultToken() {

        return "$|X|$";

    }

    public static String urlEncode(String input) {

        try {

            // UTF-8 is always supported by Java, so the checked exception is wrapped rather than
            // declared.
            return URLEncoder.encode(input, "UTF-8");

        } catch (UnsupportedEncodingException e) {

            throw new RuntimeException(e.getMessage(), e);

        }

    }

}
