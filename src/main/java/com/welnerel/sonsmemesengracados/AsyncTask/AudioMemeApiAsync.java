/*
 * Fetches audio memes from a server endpoint keyed by params[0], stores them with their
 * categories, and broadcasts the received list under the action idView. doInBackground hands the
 * reply body to ConvertJson, which fills the listNews field that onPostExecute later puts in the
 * broadcast. ConvertJson also clears the novo flag on stored memes past the age limit and marks
 * every received meme as new.
 */
package com.welnerel.sonsmemesengracados.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.ubiquesoftlib.utils.FormatDate;
import br.com.ubiquesoftlib.utils.Logs;
import br.com.ubiquesoftlib.utils.network;

import com.welnerel.sonsmemesengracados.application.Constantes;
import com.welnerel.sonsmemesengracados.aws.AmazonS3Plugin;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.dao.CategoriaDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AudioMemeApiAsync extends AsyncTask<Object, Integer, Integer> {

    Context context;
    /**
     * Used as the broadcast action, so receivers must register for this exact string.
     */
    private String idView;
    List<AudioMeme> listNews;


    public AudioMemeApiAsync(Context context, String idView) {
        this.context = context;
        this.idView = idView;


    }

    @Override
    public void onPreExecute() {


    }

    @Override
    protected Integer doInBackground(Object... params) {
        Integer status = 0;

        try {

            if (network.isConected(context)) {


                OkHttpClient client = new OkHttpClient();
                client = client.newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                // params[0] must be present; its text has dashes, colons and spaces removed before
                // it is appended, so "a-b:c d" becomes "abcd".
                String url = Constantes.urlservidor("v1", "audiomeme/audio/menorque/" + params[0].toString().replace("-", "").replace(":", "").replace(" ", ""));
                Request request = new Request.Builder().url(url).build();
                // Closing the response releases its body and connection, whatever the outcome.
                try (Response response = client.newCall(request).execute()) {
                    // A non-success reply leaves listNews null, so the broadcast carries null.
                    if (response.isSuccessful()) {

                        ConvertJson(response.body().byteStream());

                    }
                }

            }
        } catch (Exception e) {
            Logs.LogError(this.getClass(), e.getMessage());

        }

        // status is not changed above, so the result is 0; onPostExecute does not read it.
        return status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);


        Intent intent = new Intent(idView);
        // listNews is null if nothing was parsed; otherwise it is the fixed-size list from
        // Arrays.asList, sent as a Serializable extra under RESULT.
        intent.putExtra("RESULT", (Serializable) listNews);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    private void ConvertJson(InputStream input) {

        try {

            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'");
            Gson gson = builder.create();


            Reader reader = new InputStreamReader(input, Charset.forName("UTF-8"));
            listNews = Arrays.asList(gson.fromJson(reader, AudioMeme[].class));
            CategoriaDao categoriaDao = new CategoriaDao();


            //atualiza os antigo
            List<AudioMeme> velhos = new AudioMemeDao().query("novo=?", new String[]{"1"}, null, "title ASC", null);
            // Of the memes stored with novo set, those whose interval from newDate to now, as
            // FormatDate.IntervaloEntreDatas counts it, exceeds 60 are saved back with novo
            // cleared; a null newDate keeps the flag.
            for (AudioMeme audioMeme : velhos) {
                if (audioMeme.getNewDate() != null &&
                        FormatDate.IntervaloEntreDatas(audioMeme.getNewDate(), new Date()).intValue() > 60) {
                    AudioMemeDao audioMemeDao = new AudioMemeDao();
                    audioMeme.setNovo(false);
                    audioMemeDao.insertOnUpdate(audioMeme);
                }

            }
            for (AudioMeme audioMeme : listNews) {
                // Every received meme, including one skipped below, is flagged new with the
                // current time, so the broadcast list shows them all as new.
                audioMeme.setNovo(true);
                audioMeme.setNewDate(new Date());

                // A meme with no category can't be stored; the others still are.
                if (audioMeme.getAudioMemeCategoria() == null)
                    continue;
                AudioMemeDao audioMemeDao = new AudioMemeDao();
                // The category is upserted first so the meme's categoria_id refers to a stored
                // category.
                categoriaDao.insertOnUpdate(audioMeme.getAudioMemeCategoria());
                audioMeme.setCategoria_id(audioMeme.getAudioMemeCategoria().getId());
                audioMemeDao.insertOnUpdate(audioMeme);

            }

            reader.close();


        } catch (Exception e) {
            // Failures are logged and swallowed; stores made before the failure remain, and
            // listNews keeps whatever was assigned.
            Logs.LogError(this.getClass(), e.toString());
        }
    }


    /**
     * Downloads the named audio into the "audio" directory unless a file with that name already
     * exists.
     */
    private void downloadArquivoAws(AudioMeme audioMeme) {
        try {
            // bucket is a static field, so this assignment changes it for every later
            // AmazonS3Plugin use.
            AmazonS3Plugin.bucket = "masterappa/audiomeme/audio";
            String strDiretorioSdCard = Constantes.diretorio(context, "audio");


            File fileDestino = new File(strDiretorioSdCard, audioMeme.getName());

            if (!fileDestino.exists()) {
                // An empty file is created before the transfer; when AllFile reports false it is
                // deleted so a later call tries again.
                fileDestino.createNewFile();
                AmazonS3Plugin amazonS3Plugin = new AmazonS3Plugin(context);

                if (amazonS3Plugin.AllFile(audioMeme.getName(), fileDestino)) {

                    Log.i("AmazonS3Plugin: ", "criado com sucesso");

                } else {

                    Log.i("AmazonS3Plugin: ", "não criado");

                    fileDestino.delete();

                }
            }

        } catch (Exception e) {

            Log.e("error: ", e.getMessage());
        }
    }


}
