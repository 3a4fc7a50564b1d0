/*
 * Submits a sign-up form to the join service on a background thread and reports whether the server
 * accepted it. doInBackground fills a form-encoded template with seven positional arguments, POSTs
 * it, parses the reply as a JSON array and returns the success flag of its first element.
 * onPostExecute then passes that flag to an optional AsyncFinish listener on the UI thread.
 */
package gartanor.com.noteolvides.asyncs;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import gartanor.com.noteolvides.listeners.AsyncFinish;
import gartanor.com.noteolvides.util.Util;

public class JoinSurprise extends AsyncTask<String, Void, Boolean> {

    AsyncFinish listener;

    public void setListener(AsyncFinish listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... args) {

        try {
            String url = Util.getInstance().SERVICES_PATH_JOIN_SORPRESA;

            // Each {placeholder} is replaced in sequence. URLEncoder turns braces into %7B and
            // %7D, so an encoded value can never contain a placeholder that a later replace would
            // rewrite.
            String parameters = "id={id}&name={name}&lastname={lastname}&document={document}&age={age}&email={email}" +
                    "&comments={comments}";

            // Values are form-encoded so user text cannot break or inject parameters
            parameters = parameters.replace("{id}", URLEncoder.encode(args[0], "UTF-8"));
            // Argument order is fixed: id, name, lastname, document, age, email, comments; fewer
            // than seven arguments throws and yields false.
            parameters = parameters.replace("{name}", URLEncoder.encode(args[1], "UTF-8"));
            parameters = parameters.replace("{lastname}", URLEncoder.encode(args[2], "UTF-8"));
            parameters = parameters.replace("{document}", URLEncoder.encode(args[3], "UTF-8"));
            parameters = parameters.replace("{age}", URLEncoder.encode(args[4], "UTF-8"));
            parameters = parameters.replace("{email}", URLEncoder.encode(args[5], "UTF-8"));
            parameters = parameters.replace("{comments}", URLEncoder.encode(args[6], "UTF-8"));

            URL urls = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The encoded string is the whole request body; setDoOutput(true) above is what lets
            // getOutputStream be used to send it.
            writer.write(parameters);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            String json = Util.getInstance().convertStreamToString(conn.getInputStream());

            JSONArray reply = new JSONArray(json);

            if (reply != null && reply.length() > 0){

                if (reply.length() > 0){

                    JSONObject replyJson = reply.getJSONObject(0);
                    // A reply object without a boolean success key throws here and is caught
                    // below, giving false.
                    return replyJson.getBoolean("success");
                }
            }
            // An empty array means false.
            return false;

        }catch (Exception e){
            e.printStackTrace();
            // A failed request counts as refused: end() takes a plain boolean.
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Skipped when no listener was set; the flag is never null, because every path returns
        // true or false.
        if (listener != null)
            listener.end(result);
    }
}
