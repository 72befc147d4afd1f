/*
 * Checks three helpers of the util package one at a time: the interstitial ad timer, the
 * new-audios notification and readStream. The ad test drives real timers by sleeping and idling
 * the main looper, so it takes at least the first tick's delay.
 */
package com.welnerel.sonsmemesengracados.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.welnerel.sonsmemesengracados.MainActivity;
import com.welnerel.sonsmemesengracados.model.AudioMeme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void interstitialAdsShowOnTheirTimerUnlessPaused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdSense ads = new InterstitialAdSense();
        InterstitialAdSense paused = new InterstitialAdSense();
        // Cleared before run, so no ad is expected from this instance.
        paused.ativo = false;
        // the start's own ads, whose tick comes first, stop with its activity
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The private field is read through reflection before destroy, so its ad can be checked
        // after the activity is gone.
        InterstitialAdSense destroyed = ReflectionHelpers.getField(main.get(), "interstitialAdSense");
        main.destroy();
        ads.run(activity);
        paused.run(activity);

        // the first tick comes 45 s after run
        long end = System.currentTimeMillis() + 60000;
        // Polls for up to 60 s, idling the main looper, until the running instance's ad shows.
        while ((ads.mInterstitialAd == null || !ads.mInterstitialAd.isShown()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ads.mInterstitialAd.isShown());
        assertNull(paused.mInterstitialAd);
        assertNull("the timer of a destroyed activity is stopped", destroyed.mInterstitialAd);
    }

    @Test
    public void notificaPostsTheNewAudiosNotificationThatOpensTheActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // Gson fills only the id, 42; the notification is posted under that id, as
        // getNotification(42) reads it.
        new Notifica(context, MainActivity.class).sendNotification(new Gson().fromJson("{id: 42}", AudioMeme.class));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("Novos audios adicionados", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The opening intent carries the text Novos temas under the AudioMeme key.
        assertEquals("Novos temas", open.getStringExtra("AudioMeme"));
    }

    @Test
    public void readStreamReadsTheWholeStreamAsText() {
        String text = new ConvertInputStream().readStream(
                new ByteArrayInputStream("[{\"id\": 1,\n\"title\": \"Pato\"}]".getBytes(StandardCharsets.UTF_8)));
        // The newline is gone in the result, so lines are joined with no separator.
        assertEquals("[{\"id\": 1,\"title\": \"Pato\"}]", text);
    }
}
