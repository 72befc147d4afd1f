/*
 * Downloads the full catalogue of categories, each with its audio memes, stores it through the
 * DAOs and then reopens MainActivity. onPreExecute locks orientation and prepares the progress
 * bar. doInBackground then fetches and parses the catalogue on a worker thread, and ConvertJson
 * publishes one step per stored category for onProgressUpdate to show. onPostExecute gets 0 or the
 * HTTP status, shows it, unlocks orientation and replaces the current activity.
 */
package com.welnerel.sonsmemesengracados.AsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import br.com.ubiquesoftlib.utils.Logs;
import br.com.ubiquesoftlib.utils.ToastServer;
import br.com.ubiquesoftlib.utils.network;
import br.com.ubiquesoftlib.utils.orientation;

import com.welnerel.sonsmemesengracados.MainActivity;
import com.welnerel.sonsmemesengracados.R;
import com.welnerel.sonsmemesengracados.application.Constantes;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.dao.CategoriaDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.welnerel.sonsmemesengracados.model.Categoria;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AudioMemeAllApiAsync extends AsyncTask<Object, Integer, Integer> {

    Activity activity;
    ProgressBar progressBar;


    public AudioMemeAllApiAsync(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        orientation.LockOrientation(activity);
        // The given activity's layout must contain progressBar1; the bar runs 0 to 100 to match
        // the percentages published later.
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
        progressBar.setMax(100);


        Log.i("Download Inicio", new Date().toString());
    }

    @Override
    protected Integer doInBackground(Object... params) {

        Integer status = 0;
        try {

            // Without a connection no request is made and the task returns 0.
            if (network.isConected(activity)) {


                OkHttpClient client = new OkHttpClient();
                // A fresh client is built on each run with 60-second connect, write and read
                // timeouts.
                client = client.newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                String url = Constantes.urlservidor("v1", "audiomeme/categoria");
                Request request = new Request.Builder().url(url).build();
                // Closing the response releases its body and connection, whatever the outcome.
                try (Response response = client.newCall(request).execute()) {
                    // A parse or database failure in ConvertJson throws, so status stays 0.
                    if (response.isSuccessful()) {
                        ConvertJson(response.body().byteStream());
                        // The status code is recorded only after ConvertJson has returned, so a
                        // 200 here means the whole catalogue was stored.
                        status = response.code();
                    }
                }
            }
        } catch (Exception e) {
            // Network, parse and storage failures all end here and leave status at 0.
            Logs.LogError(this.getClass(), e.getMessage());

        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.i("Download fim", new Date().toString());

        // result is 0 for no network, a non-success reply or any thrown failure, otherwise the
        // HTTP status such as 200.
        ToastServer.show(activity, result);

        orientation.unlockOrientation(activity);
        // MainActivity is started and this activity finished whatever the result, so the user
        // moves on even after a failed download.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Parses a JSON array of categories and upserts each category, then its audio memes.
     * Exceptions are logged and rethrown; what was stored before one stays stored.
     */
    private void ConvertJson(InputStream input) {

        try {

            GsonBuilder builder = new GsonBuilder();
            // Dates are read as year-month-day, a literal T, hours-minutes-seconds and then a
            // literal plus sign.
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'");
            Gson gson = builder.create();
            int valor = 0;
            Reader reader = new InputStreamReader(input, Charset.forName("UTF-8"));
            List<Categoria> categorias = Arrays.asList(gson.fromJson(reader, Categoria[].class));
            CategoriaDao categoriaDao = new CategoriaDao();
            for (Categoria categoria : categorias) {
                // Each category is upserted before its memes, which then take its id as their
                // categoria_id.
                categoriaDao.insertOnUpdate(categoria);
                for (AudioMeme audioMeme : categoria.getAudioMemeAudios()) {
                    AudioMemeDao audioMemeDao = new AudioMemeDao();
                    audioMeme.setCategoria_id(categoria.getId());
                    audioMemeDao.insertOnUpdate(audioMeme);
                }
                valor++;
                // Progress uses integer division over the category count: with 3 categories the
                // steps are 33, 66 and 100, and an empty array never reaches this division.
                Log.i("download porcent", Integer.toString(valor * 100 / categorias.size()));

                publishProgress(valor * 100 / categorias.size());
            }


            reader.close();


        } catch (Exception e) {
            Logs.LogError(this.getClass(), e.toString());
            // Rethrowing as IllegalStateException lets the catch in doInBackground keep the status
            // at 0.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the percentage passed to publishProgress; only the first
        // value is used.
        progressBar.setProgress(values[0]);
    }


    /**
     * Streams the file at url into the "audios" directory under fileName in 1024-byte chunks,
     * publishing the share received so far as a percentage.
     */
    private void downloadArquivo(String url, String fileName) {


        try {


            int count;
            Long total = 0L;

            String strDiretorioSdCard = Constantes.diretorio(activity, "audios");


            File fileDestino = new File(strDiretorioSdCard + "/" + fileName);


            OkHttpClient client = new OkHttpClient();
            client = client.newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();


            if (response.isSuccessful()) {

                Log.i("download", "baixando");

                FileOutputStream output = new FileOutputStream(fileDestino);

                // Progress is 100 * total / lengthOfFile in long arithmetic, so 2048 of 4096 bytes
                // publishes 50.
                Long lengthOfFile = response.body().contentLength();
                InputStream input = response.body().byteStream();

                byte buffer[] = new byte[1024];

                while ((count = input.read(buffer)) > 0) {
                    total = total + count;

                    publishProgress((int) (100 * total / lengthOfFile));

                    output.write(buffer, 0, count);
                }
                output.close();
            }


        } catch (Exception e) {

            // Errors are only logged; the caller gets no signal of failure.
            Log.e("error: ", e.getMessage());
        }

    }


}
