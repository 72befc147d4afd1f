/*
 * Posts a "new audios added" notification that opens the activity class given to the constructor
 * when tapped. The AudioMeme id serves both as the PendingIntent request code and as the
 * notification id. A second call with the same id therefore replaces the earlier notification and,
 * through FLAG_UPDATE_CURRENT, its intent extras, while different ids stack as separate
 * notifications.
 */
package com.welnerel.sonsmemesengracados.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.welnerel.sonsmemesengracados.R;
import com.welnerel.sonsmemesengracados.model.AudioMeme;

public class Notifica {

    private Context context;
    private Class<?> obClass;

    public Notifica(Context pcontext, Class<?> pobClass){
        context = pcontext;
        obClass = pobClass;

    }
    public void sendNotification(AudioMeme audioMeme) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

//Create the intent that'll fire when the user taps the notification//

        Intent intent = new Intent( context, obClass );
        intent.putExtra("AudioMeme","Novos temas");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle( context.getString(R.string.app_name) )
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Novos audios adicionados"))
                .setVibrate(new long[] {0, 100, 200, 300}).setLights(Color.GREEN, 3000, 3000)
                .setContentText("Novos audios adicionados")
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);


        // Removes the notification from the shade once the user taps it.
        mBuilder.setAutoCancel(true);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, audioMeme.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(audioMeme.getId().intValue(), mBuilder.build());
    }

}
