/*
 * Loads a bundled JSON list of audio memes from the app's assets and broadcasts it, showing a
 * cancelable progress dialog meanwhile. onPreExecute opens the dialog, and doInBackground reads
 * memes/<path>/json.json and parses it into the lista field. onPostExecute sends that list under
 * RESULT with action idView and then closes the dialog.
 */
package com.welnerel.sonsmemesengracados.AsyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MemeAsync extends AsyncTask<Object, String, String> {

    Activity activity;
    private String idView;
    private String path;
    private ProgressDialog progress;

    List<AudioMeme> lista;

    public MemeAsync(Activity activity, String idView, String path) {
        this.activity = activity;
        this.idView = idView;
        this.path = path;


    }

    @Override
    public void onPreExecute() {


        progress = new ProgressDialog(activity);
        progress.setCancelable(true);
        progress.setMessage("Carregando informações.");
        progress.show();


    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            StringBuilder buf = new StringBuilder();

            // Lines are joined without separators, which JSON ignores outside strings; a read
            // failure is logged and parsing still runs on whatever was read.
            try (InputStream json = activity.getAssets().open("memes/" + path + "/json.json");
                 BufferedReader in =
                         new BufferedReader(new InputStreamReader(json))) {
                String str;

                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }

                Log.i("json", buf.toString());
            } catch (IOException ex) {

                Log.e("open json", String.valueOf(ex.getMessage()));


            }


            Gson gson = new Gson();
            // Any parse failure is caught below and leaves lista null, which is then broadcast.
            lista = Arrays.asList(gson.fromJson(buf.toString(), AudioMeme[].class));


        } catch (Exception ex) {

            Log.i(this.getClass().getName(), String.valueOf(ex.getMessage()));
        }

        // The result is always null; onPostExecute uses the lista field instead.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Intent intent = new Intent(idView);
        intent.putExtra("RESULT", (Serializable) lista);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        progress.dismiss();


    }


}
