/*
 * Drives MainActivity under Robolectric against the local server that Backend starts once and
 * every test shares. On a first launch with no stored memes, the activity fetches the catalogue,
 * shows a toast and finishes after starting MainActivity again. storeCatalogue waits for that, so
 * a later launch shows the stored list. Background work runs on real threads while its results
 * wait on the main looper, so every wait idles that looper. Registrations pile up on the shared
 * server for the whole run, so each test looks its own up by device id.
 */
package com.welnerel.sonsmemesengracados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.dao.CategoriaDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.welnerel.sonsmemesengracados.util.CadastrarUsuarioApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;

import backend.StubServer;
import br.com.brarerio.SarueRecord;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume; a null intent lets Robolectric
     * build a plain one for MainActivity.
     */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.lista);
    }

    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.track_title)).getText().toString();
    }

    /** Stores the backend's whole catalogue, as the first start does. */
    static void storeCatalogue() throws Exception {
        MainActivity first = launch(null);
        // Waits until the first launch finishes, which it does once the catalogue is stored and
        // the restart started.
        Backend.idleUntil(first::isFinishing);
    }

    @Test
    public void startListsTheStoredMemesByTitle() throws Exception {
        storeCatalogue();
        ListView list = list(launch(null));

        // The catalogue's four memes, Aplausos first and Suspense last; no sound file exists yet,
        // so the download button shows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Aplausos", title(list, 0));
        assertEquals("Suspense", title(list, 3));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void firstStartDownloadsTheCatalogueAndRestarts() throws Exception {
        MainActivity activity = launch(null);
        Backend.idleUntil(activity::isFinishing);

        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        assertEquals("Dados atualizados com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, new AudioMemeDao().listAll().size());
        assertEquals(3, new CategoriaDao().listAll().size());
    }

    @Test
    public void offlineFirstStartStoresNothingAndTheRestartShowsTheBundledPack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app reports that it can't reach the server and stores
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch(null);
        Backend.idleUntil(activity::isFinishing);

        assertEquals("Não foi possível falar com o servidor.", ShadowToast.getTextOfLatestToast());
        assertTrue(new AudioMemeDao().listAll().isEmpty());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // The restart, still with an empty store, loads the pack shipped with the app, two memes
        // with Pato first, and stores them.
        final ListView list = list(launch(null));
        Backend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pato", title(list, 0));
        assertEquals(2, new AudioMemeDao().listAll().size());
    }

    @Test
    public void aServerThatNeverAnswersEndsTheFirstStartAfterItsTimeout() throws Exception {
        // A socket that accepts connections into its backlog of 50 but never reads or answers, so
        // the app's request hangs until its own timeout.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("servidor", "http://127.0.0.1:" + stalled.getLocalPort() + "/");
            MainActivity activity = launch(null);
            // An 80 s bound, longer than idleUntil's 20 s, since this wait lasts the app's whole
            // timeout.
            long end = System.currentTimeMillis() + 80000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Não foi possível falar com o servidor.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Cleared so later tests in the same JVM talk to the shared server.
            System.clearProperty("servidor");
        }
    }

    @Test
    public void startRegistersTheDeviceWithItsPushId() throws Exception {
        // Robolectric keeps this ANDROID_ID for the test, and the registration is looked up by it
        // as device_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aparelho-4");
        storeCatalogue();
        // The registration is posted in the background after the start, so the test waits until
        // the server holds it.
        Backend.idleUntil(() -> registration("aparelho-4") != null);

        JsonObject registration = registration("aparelho-4");
        assertTrue(registration.get("active").getAsBoolean());
        assertFalse(registration.get("registration_id").getAsString().isEmpty());
    }

    @Test
    public void anEmptyPushIdSendsNothing() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aparelho-vazio");
        // Only created, not set up, so no start flow runs and any POST could come only from the
        // call below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        new CadastrarUsuarioApi(activity).registrationIdToBackend("");
        // A fixed 500 ms window, as there is no event to wait for when nothing is sent.
        Thread.sleep(500);
        assertNull(registration("aparelho-vazio"));
    }

    private JsonObject registration(String deviceId) {
        // Iterating a Collections.synchronizedList needs its lock held by hand, as the server
        // thread may add to it meanwhile.
        synchronized (server.registrations) {
            for (JsonObject registration : server.registrations)
                if (registration.has("device_id") && registration.get("device_id").getAsString().equals(deviceId))
                    return registration;
        }
        return null;
    }

    @Test
    public void aPushMessageStoresTheNewMemesAndNotifies() throws Exception {
        storeCatalogue();
        // only the oldest meme is known here: the backend has three newer ones
        new AudioMemeDao().executeScript("DELETE FROM AudioMeme WHERE id<>101");
        // its "new" flag is 61 days old: it expires
        AudioMeme old = new AudioMemeDao().query("id=?", new String[]{"101"});
        old.setNovo(true);
        // 61L * 24 * 60 * 60 * 1000 = 5,270,400,000 ms, more than an int holds, hence the long.
        old.setNewDate(new Date(System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000));
        new AudioMemeDao().insertOnUpdate(old);

        // A GCM receive broadcast; idling the looper delivers it, and its receiver starts
        // GcmIntentService.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "novos");
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());

        // onHandleIntent is called directly on the created service, so the work doesn't depend on
        // the service's own worker thread.
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Three memes are flagged new, the three newer ones the push fetched; 101's 61-day-old
        // flag has expired, and the store holds four in all.
        assertEquals(3, SarueRecord.count(AudioMeme.class, "novo=?", new String[]{"1"}));
        assertEquals(4, SarueRecord.count(AudioMeme.class, null, null));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification reopens MainActivity, and a launch with that intent lists only the
        // three new memes.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        ListView list = list(launch(open));
        assertEquals(3, list.getAdapter().getCount());
    }
}
