/*
 * Fetches the surprises with an empty-body POST and parses the "sorpresas" array from the first
 * object of a JSON array reply. doInBackground builds a complete list or returns null.
 * onPostExecute then replaces Util's shared list on the UI thread only when a list arrived. There
 * is no listener, so other code reads Util.getInstance().surprises afterwards.
 */
package gartanor.com.noteolvides.asyncs;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import gartanor.com.noteolvides.classes.Surprise;
import gartanor.com.noteolvides.util.Util;

/**
 * Downloads the surprises on a background thread and puts them in Util's list on the UI thread.
 * On failure the list is left as it was.
 */
public class GetSurprises extends AsyncTask<String, Void, ArrayList<Surprise>> {

    @Override
    protected ArrayList<Surprise> doInBackground(String... args) {

        try {
            String url = Util.getInstance().SERVICES_PATH_GET_SORPRESAS;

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
            // Nothing is written, so the request body is empty.
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            String json = Util.getInstance().convertStreamToString(conn.getInputStream());

            JSONArray reply = new JSONArray(json);

            // An empty reply or success false falls through to the null return.
            if (reply.length() > 0 && reply.getJSONObject(0).getBoolean("success")) {

                JSONArray surprisesJson = reply.getJSONObject(0).getJSONArray("sorpresas");
                // Built in full before it is returned, so the shared list never holds a partial
                // download.
                ArrayList<Surprise> surprises = new ArrayList<>();

                for (int i = 0; i < surprisesJson.length(); i++) {
                    JSONObject surpriseJson = surprisesJson.getJSONObject(i);

                    Surprise surprise = new Surprise();
                    surprise.setId(surpriseJson.getInt("id"));
                    surprise.setTitle(surpriseJson.getString("title"));
                    surprise.setDescription(surpriseJson.getString("description"));
                    // The image is optional, and a missing one becomes an empty string. Every
                    // other key is required, and a missing one makes the whole download return
                    // null.
                    surprise.setImage(surpriseJson.optString("image", ""));
                    // The due date text is turned into a Date by Util's stringToDateDueDate.
                    surprise.setDuedate(Util.getInstance().stringToDateDueDate(surpriseJson.getString("duedate")));
                    surprises.add(surprise);
                }
                return surprises;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Null signals failure to onPostExecute.
        return null;

    }

    @Override
    protected void onPostExecute(ArrayList<Surprise> result) {
        super.onPostExecute(result);
        // The assignment happens on the UI thread, replacing the list rather than merging with it.
        if (result != null)
            Util.getInstance().surprises = result;
    }
}
