/*
 * Fetches a single banner (image and link) from the banner service on a background thread and
 * hands it to an optional IGetBanner listener on the UI thread. doInBackground posts an empty
 * body, reads the reply as a JSON array and builds a Banner only from the first element, and only
 * when that element reports success. Every other outcome, including any exception, yields null, so
 * the listener must handle null.
 */
package gartanor.com.noteolvides.asyncs;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import gartanor.com.noteolvides.classes.Banner;
import gartanor.com.noteolvides.listeners.IGetBanner;
import gartanor.com.noteolvides.util.Util;

public class GetBanner extends AsyncTask<String, Void, Banner> {

    IGetBanner listener;

    public void setListener(IGetBanner listener) {
        this.listener = listener;
    }

    @Override
    protected Banner doInBackground(String... args) {

        try {
            String url = Util.getInstance().SERVICES_PATH_GET_BANNER;

            URL urls = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The request body is opened and closed without writing anything, so this POST carries
            // no parameters.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            String json = Util.getInstance().convertStreamToString(conn.getInputStream());

            JSONArray reply = new JSONArray(json);

            if (reply != null && reply.length() > 0){

                // Only the first element is read; an empty array falls through to return null.
                JSONObject bannerJson = reply.getJSONObject(0);
                boolean result = bannerJson.getBoolean("success");

                if (result){
                    JSONObject jObject = bannerJson.getJSONObject("banner");

                    Banner b = new Banner();
                    b.setImage(jObject.getString("banner"));
                    b.setLink(jObject.getString("link"));
                    return b;
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Banner result) {
        super.onPostExecute(result);
        // Runs on the UI thread; the listener is optional and receives null when the fetch failed.
        if (listener != null)
            listener.result(result);
    }
}
