/*
 * Shows the stored memes in a ListView and starts background work when created. onCreate picks
 * which rows to query and then does one of three things: show them, start the full catalog
 * download once (recorded in the 'baixou' preference), or register pacote and ask MemeAsync for
 * the bundled set, which pacote then saves and shows. It also registers the device with GCM off
 * the main thread, sends the id to the backend, and runs the interstitial ad, which onDestroy
 * cancels.
 */
package com.welnerel.sonsmemesengracados;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import br.com.ubiquesoftlib.utils.Logs;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welnerel.sonsmemesengracados.AsyncTask.AudioMemeAllApiAsync;
import com.welnerel.sonsmemesengracados.AsyncTask.MemeAsync;
import com.welnerel.sonsmemesengracados.adapters.MemeAdapter;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.dao.CategoriaDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.welnerel.sonsmemesengracados.util.CadastrarUsuarioApi;
import com.welnerel.sonsmemesengracados.util.InterstitialAdSense;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lista os memes guardados. Sem nenhum, a primeira abertura baixa o catálogo (que reabre esta
 * activity); se ainda não houver nenhum, mostra o pacote que vem no app.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * One action string is passed both to the filter that pacote listens on and to MemeAsync, so
     * the two must stay equal.
     */
    private static final String LOCAL_BROADCAST = "MainActivity";
    // remetente das mensagens do GCM
    private static final String SENDER_ID = "sonsmemesengracados";

    // fica nulo até uma linha tocar um áudio
    private MediaPlayer mediaPlayer;
    private ListView listView;
    InterstitialAdSense interstitialAdSense = new InterstitialAdSense();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.lista);

        // aberta pela notificação, lista só os novos
        List<AudioMeme> memes = getIntent().hasExtra("AudioMeme")
                ? new AudioMemeDao().query("novo=?", new String[]{"1"}, null, "title ASC", null)
                : new AudioMemeDao().query(null, null, null, "title ASC", null);

        // The flag sits in this activity's private preferences; once it is set, any later start
        // with an empty table goes to the else branch.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (!memes.isEmpty()) {
            listView.setAdapter(new MemeAdapter(this, memes, mediaPlayer));
        } else if (!preferences.getBoolean("baixou", false)) {
            // The flag is written before the download starts, so if that download leaves the table
            // empty, the next launch shows the bundled pack instead of downloading again.
            preferences.edit().putBoolean("baixou", true).apply();
            new AudioMemeAllApiAsync(this).execute();
        } else {
            // The receiver is registered before MemeAsync runs so its broadcast is not missed;
            // pacote unregisters itself on its first delivery.
            LocalBroadcastManager.getInstance(this).registerReceiver(pacote, new IntentFilter(LOCAL_BROADCAST));
            new MemeAsync(this, LOCAL_BROADCAST, "padrao").execute();
        }

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    // On an IOException the task returns an empty string, and onPostExecute passes
                    // that to registrationIdToBackend just the same.
                    return GoogleCloudMessaging.getInstance(MainActivity.this).register(SENDER_ID);
                } catch (IOException e) {
                    Logs.LogError(MainActivity.class, e.getMessage());
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // Runs on the main thread once the background registration ends.
                new CadastrarUsuarioApi(MainActivity.this).registrationIdToBackend(registrationId);
            }
        }.execute();

        interstitialAdSense.run(this);
    }

    @Override
    protected void onDestroy() {
        interstitialAdSense.cancel();
        super.onDestroy();
    }

    /**
     * Guarda o pacote que vem no app, com as categorias antes dos memes, e o mostra.
     */
    private BroadcastReceiver pacote = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(this);
            // A missing RESULT extra yields null, and then nothing is saved or shown.
            List<AudioMeme> memes = (List<AudioMeme>) intent.getSerializableExtra("RESULT");
            if (memes != null) {
                for (AudioMeme audioMeme : memes) {
                    // The category is stored before the meme, and its id is copied into
                    // categoria_id. That field is the stored link, while audioMemeCategoria is
                    // @Ignore.
                    new CategoriaDao().insertOnUpdate(audioMeme.getAudioMemeCategoria());
                    audioMeme.setCategoria_id(audioMeme.getAudioMemeCategoria().getId());
                    new AudioMemeDao().insertOnUpdate(audioMeme);
                }
                // The adapter gets a fresh ArrayList copy of the received list.
                listView.setAdapter(new MemeAdapter(MainActivity.this, new ArrayList<>(memes), mediaPlayer));
            }
        }
    };
}
