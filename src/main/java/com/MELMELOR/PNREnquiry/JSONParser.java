/*
 * The lookup runs as an AsyncTask: the caller builds it with the AsyncResponse that should get the
 * result, then calls execute with the URL. doInBackground does the network read off the main
 * thread. onPostExecute then passes whatever it returned, a JSONObject or null, to that delegate.
 */
package com.MELMELOR.PNREnquiry;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL in the background and hands the body, parsed as JSON, to processFinish on the
 * main thread; null when the fetch or the parse fails.
 */
public class JSONParser extends AsyncTask<String, Void, JSONObject> {

    public interface AsyncResponse {
        void processFinish(JSONObject output);
    }

    private AsyncResponse delegate;

    public JSONParser(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            // Only the first URL is read, and any further arguments are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                // readLine strips line breaks, so the body is the lines joined end to end; this is
                // harmless between JSON tokens.
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                return new JSONObject(body.toString());
            } finally {
                // Runs whether the parse succeeds or throws, so the connection is released on
                // every path out of the try.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject output) {
        // Called on the main thread; output is null after any IOException or JSONException, so
        // processFinish must handle null.
        delegate.processFinish(output);
    }
}
