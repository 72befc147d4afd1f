/*
 * Handles incoming GCM intents on the IntentService worker thread and turns a data message into a
 * local notification about new audio items. For a message it reads the latest updatedAt value from
 * AudioMemeDao, starts AudioMemeApiAsync with it and registers a receiver for the action it gave
 * that task. The receiver unregisters itself, reads the RESULT list and posts one notification for
 * its first item. Send-error and deleted messages are only logged.
 */
package com.welnerel.sonsmemesengracados;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welnerel.sonsmemesengracados.AsyncTask.AudioMemeApiAsync;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class GcmIntentService extends IntentService {
    /**
     * Action name passed to AudioMemeApiAsync and also used as the receiver's filter action, so
     * the two stay matched.
     */
    public static String LOCAL_BROADCAST = "LOCAL_BROADCAST";
    private String TAG = "GcmIntentService";
    String data;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.i(TAG, "Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.i(TAG, "Deleted messages on server: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.i(TAG, "NOVAS NOTICIAS");
                    data = new AudioMemeDao().lastResult("updatedAt");
                    // When lastResult gives null, no request is started and nothing waits for one.
                    if (data != null) {
                        Log.i(TAG, data);
                        new AudioMemeApiAsync(this, LOCAL_BROADCAST).execute(data);
                        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(LOCAL_BROADCAST));
                    }
                }
            }

            // Reached after every branch, including empty extras, so the wakeful start of each
            // handled intent is completed.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception ex) {
            Log.i(TAG, String.valueOf(ex.getMessage()));
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(GcmIntentService.this).unregisterReceiver(broadcastReceiver);
            // The unchecked cast expects RESULT to hold a List of AudioMeme, and a missing extra
            // gives null and no notification.
            List<AudioMeme> news = (List<AudioMeme>) intent.getSerializableExtra("RESULT");

            if (news != null) {
                for (int x = 0; x < news.size(); x++) {
                    // Only index 0 passes this test, so at most one notification is posted per
                    // result list, however many items it has.
                    if (x <= 0) {
                        sendNotification(news.get(x));
                    }
                }
            }
        }
    };

    private void sendNotification(AudioMeme audioMeme) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // The extra carries fixed text, not the item itself.
        intent.putExtra("AudioMeme", "Novos temas");
        // The vibration pattern {0, 100, 200, 300} means no delay, 100 ms on, 200 ms off, then 300
        // ms on, and the light is set to green, 3000 ms on and 3000 ms off.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Novos audios adicionados"))
                .setVibrate(new long[]{0, 100, 200, 300})
                .setLights(Color.GREEN, 3000, 3000)
                .setContentText("Novos audios adicionados")
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND);

        mBuilder.setAutoCancel(true);

        // The item's id is both the request code and the notification id. A later result with the
        // same id replaces this notification, with FLAG_UPDATE_CURRENT refreshing the existing
        // intent's extras, while a different id shows a separate one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, audioMeme.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(audioMeme.getId().intValue(), mBuilder.build());

    }
}
