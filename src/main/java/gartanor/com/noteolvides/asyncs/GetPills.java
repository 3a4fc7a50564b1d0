/*
 * Fetches the pill catalogue with a POST that has an empty body, then parses a JSON array whose
 * first object holds a success flag and a "pastillas" array. Each pill is inserted or updated by
 * id in DataController. Util's in-memory list is then reloaded from storage, and onPostExecute
 * reports the outcome on the UI thread to an optional listener.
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

import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.listeners.AsyncFinish;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

/**
 * Downloads the pill catalogue on a background thread, stores each pill (updating the ones
 * already stored) and reloads Util's pill list. The listener learns whether it worked.
 */
public class GetPills extends AsyncTask<String, Void, Boolean> {

    /**
     * Optional; onPostExecute skips the callback when it is null.
     */
    AsyncFinish listener;

    public void setListener(AsyncFinish listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... args) {

        try {
            String url = Util.getInstance().SERVICES_PATH_GET_PILLS;

            URL urls = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
            // Times are in milliseconds: 15 s to connect and 10 s per read. A timeout throws, and
            // the task then reports false.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // Nothing is written, so the POST request goes out with an empty body.
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            String json = Util.getInstance().convertStreamToString(conn.getInputStream());

            JSONArray reply = new JSONArray(json);

            // An empty reply or success false returns false without storing anything.
            if (reply.length() > 0 && reply.getJSONObject(0).getBoolean("success")) {

                JSONArray pillsJson = reply.getJSONObject(0).getJSONArray("pastillas");

                for (int i = 0; i < pillsJson.length(); i++) {
                    JSONObject pillJson = pillsJson.getJSONObject(i);

                    Pill pill = new Pill();
                    pill.setId(pillJson.getInt("id"));
                    pill.setNombre(pillJson.getString("nombre"));
                    pill.setDetalle(pillJson.getString("detalle"));
                    pill.setDias_de_toma(pillJson.getInt("dias_de_toma"));
                    pill.setDescanso(pillJson.getInt("descanso"));
                    pill.setComienzo_de_menstruacion(pillJson.getInt("comienzo_de_menstruacion"));
                    pill.setComienzo_de_nuevo_paquete_dia(pillJson.getInt("comienzo_de_nuevo_paquete_dia"));
                    pill.setImage(pillJson.getString("image"));
                    // "0" marks a pill as one that came from the catalogue.
                    pill.setCustom("0");

                    // Lookup by id chooses between an update and an insert, so running the task
                    // again does not add duplicates.
                    if (DataController.getInstance().getPillById(pill.getId()) != null) {
                        DataController.getInstance().updatePill(pill);
                    } else {
                        DataController.getInstance().savePill(pill);
                    }
                }

                // Reads the list back from storage, so Util's list matches what is stored after
                // these writes.
                Util.getInstance().pills = DataController.getInstance().getPills();
                return true;
            }

        }catch (Exception e){
            // Any exception, including a missing key partway through the loop, ends in false.
            // Pills stored before the failure stay stored.
            e.printStackTrace();
        }
        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.end(result);
    }
}
